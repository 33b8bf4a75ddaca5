/*
 * Tells Axis how to build the certification service: each buildAxisPoint call returns a new
 * CertificationServiceImpl.
 */
package com.dorvarex.girgir.certification.api

import com.dorvarex.girgir.certification.impl.CertificationServiceImpl
import tv.athena.core.axis.AxisProvider

class `ICertificationService$$AxisBinder`: AxisProvider<ICertificationService> {
    override fun buildAxisPoint(c: Class<ICertificationService>): ICertificationService {
        return CertificationServiceImpl()
    }
}
