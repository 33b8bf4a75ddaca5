// Stand-in for the tv.athena Axis SDK: the binder contract. Each `I$$AxisBinder` builds the service of interface I.
package tv.athena.core.axis

interface AxisProvider<T> {
    fun buildAxisPoint(c: Class<T>): T
}
