/*
 * Both reports go out under the act name "returncode" through the IHiido that Axis returns. When
 * the lookup gives null, nothing is sent.
 */
package com.dorvarex.girgir.hiido.impl

import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import tv.athena.core.axis.Axis

/** Sends return codes as statistic contents of the Hiido service. */
object ReportCodeImpl : IReportCode {
    override fun report(uri: String, code: String) {
        Axis.getService(IHiido::class.java)?.reportStatisticContent("returncode", mapOf("uri" to uri, "code" to code))
    }

    override fun reportReturnCode(uri: String, code: String, timeCostMs: Long) {
        Axis.getService(IHiido::class.java)?.reportStatisticContent("returncode",
            mapOf("uri" to uri, "code" to code, "time" to timeCostMs.toString()))
    }
}
