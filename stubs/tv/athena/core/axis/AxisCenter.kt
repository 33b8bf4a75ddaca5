// Stand-in for the tv.athena Axis SDK: AxisCenter, another entry to the same lookup as Axis.
package tv.athena.core.axis

object AxisCenter {
    val instance: AxisCenter get() = this

    @JvmStatic
    fun <T> getService(c: Class<T>): T? = Axis.getService(c)
}
