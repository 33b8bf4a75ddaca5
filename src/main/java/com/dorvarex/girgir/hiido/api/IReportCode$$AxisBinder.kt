/*
 * Axis provider for IReportCode; each build returns the same ReportCodeImpl object.
 */
package com.dorvarex.girgir.hiido.api

import com.dorvarex.girgir.hiido.impl.ReportCodeImpl
import tv.athena.core.axis.AxisProvider

class `IReportCode$$AxisBinder`: AxisProvider<IReportCode> {
    override fun buildAxisPoint(c: Class<IReportCode>): IReportCode {
        return ReportCodeImpl
    }
}
