// Stand-in for the UriGo router (net.urigo): the uri (scheme://host/path) a module method handles.
package net.urigo.common.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class UriRoute(val url: String)
