// Stand-in for the tv.athena perf monitor: times start/end pairs by key and reports the duration
// through HiidoReporter.reportReturnCode.
package tv.athena.util.perf

import android.os.SystemClock
import tv.athena.util.hiido.HiidoReporter
import java.util.concurrent.ConcurrentHashMap

object PerfMonitor {
    private val started = ConcurrentHashMap<String, Pair<String, Long>>()

    @JvmStatic
    fun start(scode: Int, uri: String, key: String) {
        started[key] = uri to SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun end(scode: Int, key: String, code: String) {
        val (uri, begin) = started.remove(key) ?: return
        HiidoReporter.reportReturnCode(scode, uri, SystemClock.elapsedRealtime() - begin, code)
    }
}
