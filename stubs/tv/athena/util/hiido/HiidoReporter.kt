// Stand-in for the tv.athena Hiido statistics reporter: no statistics server here; each report is
// logged and kept in memory (reports) so a run shows what was reported.
package tv.athena.util.hiido

import android.util.Log

object HiidoReporter {
    val reports: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    internal fun record(report: String) {
        reports.add(report)
        Log.d("HiidoReporter", report)
    }

    @JvmStatic
    fun reportCount(scode: Int, uri: String, countName: String, countValue: Long, uniqueKey: Int = 0) =
        record("count scode=$scode uri=$uri $countName=$countValue key=$uniqueKey")

    @JvmStatic
    fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String) =
        record("returnCode scode=$scode uri=$uri time=$timeConsumption code=$code")

    @JvmStatic
    fun reportStatisticContentTemporary(type: String, ints: Map<String, *>?, longs: Map<String, *>?, strings: Map<String, *>?, scode: Int = 0) =
        record("content scode=$scode $type ints=$ints longs=$longs strings=$strings")
}

object HiidoStatistics {
    @JvmStatic
    fun report(appKey: String?, event: String, label: String, count: Int) =
        HiidoReporter.record("event app=$appKey $event/$label x$count")
}
