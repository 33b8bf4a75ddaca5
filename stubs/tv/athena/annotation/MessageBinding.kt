// Stand-in for the tv.athena annotation SDK: marks a Sly message handler (its SlyBinder calls it).
package tv.athena.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class MessageBinding(val scheduler: Int = 0)
