/*
 * Reports each packet error as a Hiido return code under ServiceImpl.scode, with the error code as
 * text and a fixed time of 1.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener.IReportPktApi
import tv.athena.util.hiido.HiidoReporter

internal object ReportPktListener : IReportPktApi{

    override fun reportPktError(code: Int, payload: String?, uri: String) {
        HiidoReporter.reportReturnCode(ServiceImpl.scode, uri, 1, code.toString())
    }

}
