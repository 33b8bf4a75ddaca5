// Stand-in for the tv.athena Axis SDK: IAxisService, another entry to the same lookup as Axis.
package tv.athena.core.axis

interface IAxisService {
    companion object {
        @JvmStatic
        fun <T> getService(c: Class<T>): T? = Axis.getService(c)
    }
}
