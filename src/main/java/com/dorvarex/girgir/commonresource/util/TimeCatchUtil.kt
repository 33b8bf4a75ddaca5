package com.dorvarex.girgir.commonresource.util

import android.os.SystemClock
import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * Measures how long a flow (app start, room show) takes: start() sets the clock, each later
 * checkpoint gives a Record whose end()/report() sends the elapsed time once to Hiido under the
 * type's event and label.
 */
object TimeCatchUtil {
    private const val TAG = "TimeCatchUtil"
    private val starts = HashMap<TimeCatchType, Long>()
    private val reported = HashSet<String>()

    class Record(val type: TimeCatchType, val key: String, val elapsedMs: Long) {
        fun end() = report()

        fun report() {
            synchronized(reported) {
                if (!reported.add("${type.name}/$key")) return
            }
            KLog.i(TAG, "$type $key ${elapsedMs}ms")
            Axis.getService(IHiido::class.java)?.sendEvent(type.event, type.label, key, elapsedMs.toString())
        }
    }

    @Synchronized
    fun start(type: TimeCatchType) {
        starts[type] = SystemClock.elapsedRealtime()
        synchronized(reported) { reported.removeAll { it.startsWith(type.name + "/") } }
    }

    /** The time since start(type) at this checkpoint, or null when the flow was not started. */
    @Synchronized
    fun catchTime(type: TimeCatchType, key: String): Record? {
        val start = starts[type] ?: return null
        return Record(type, key, SystemClock.elapsedRealtime() - start)
    }

    fun mark(type: TimeCatchType, key: String): Record? = catchTime(type, key)

    /** Reports checkpoint number `point` of the flow. */
    fun record(type: TimeCatchType, point: Int) {
        catchTime(type, point.toString())?.report()
    }
}
