// Stand-in for the tv.athena annotation SDK: marks the implementation of an Axis service (its AxisBinder builds it).
package tv.athena.annotation

import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceRegister(val serviceInterface: KClass<*>)
