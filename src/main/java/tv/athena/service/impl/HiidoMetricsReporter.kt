/*
 * Receives the channel's Hiido metrics calls and forwards each one to HiidoReporter under the
 * scode the channel passed. ServiceImpl.scode is read at report time, not when the reporter is
 * built, so the value set in start applies to every report.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener.IServiceHiidoMetricsStatisApi
import tv.athena.util.hiido.HiidoReporter

// Each report is also sent under the service scode when one is set
internal class HiidoMetricsReporter : IServiceHiidoMetricsStatisApi {

    override fun reportCount(scode: Int, uri: String, countName: String, countValue: Long) {
        HiidoReporter.reportCount(scode, uri, countName, countValue)
        // The test is only that the value is positive. If it equals the incoming scode, e.g. both
        // 50230, the same count is sent twice under 50230.
        if (ServiceImpl.scode > 0) HiidoReporter.reportCount(ServiceImpl.scode, uri, countName, countValue)
    }

    override fun reportCount(scode: Int, uri: String, countName: String, countValue: Long, uniqueKey: Int) {
        HiidoReporter.reportCount(scode, uri, countName, countValue, uniqueKey)
        if (ServiceImpl.scode > 0) HiidoReporter.reportCount(ServiceImpl.scode, uri, countName, countValue, uniqueKey)
    }
    override fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String) {
        HiidoReporter.reportReturnCode(scode, uri, timeConsumption, code)
        if (ServiceImpl.scode > 0) HiidoReporter.reportReturnCode(ServiceImpl.scode, uri, timeConsumption, code)
    }

    override fun reportStatisticContentTemporary(
        type: String?,
        intDics: Map<String, Int>?,
        longDics: Map<String, Long>?,
        strDics: Map<String, String>?
    ) {
        // The int map is copied entry by entry into a new mutable map, while the long and string
        // maps are passed on as given. A null map of any kind becomes empty.
        val intTemporaryFields: MutableMap<String, Int> = mutableMapOf()
        intDics?.let { intFields ->
            intFields.forEach { entry ->
                intTemporaryFields[entry.key] = entry.value
            }
        }
        val longTemporaryFields = longDics ?: mapOf()
        val stringTemporaryFields = strDics ?: mapOf()
        HiidoReporter.reportStatisticContentTemporary(
            type ?: "",
            intTemporaryFields,
            longTemporaryFields, stringTemporaryFields
        )
        // This overload takes the extra scode as a trailing argument instead of first.
        if (ServiceImpl.scode > 0) HiidoReporter.reportStatisticContentTemporary(
            type ?: "",
            intTemporaryFields,
            longTemporaryFields, stringTemporaryFields, ServiceImpl.scode
        )
    }
}
