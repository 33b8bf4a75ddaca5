// Stand-in for the UriGo router (net.urigo): marks a class whose @UriRoute methods handle uris.
package net.urigo.common.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class UriModule
