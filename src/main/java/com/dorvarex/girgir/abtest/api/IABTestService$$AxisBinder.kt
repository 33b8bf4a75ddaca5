/*
 * Lets Axis build ABTestServiceImpl as the IABTestService; each buildAxisPoint call returns a new
 * instance.
 */
package com.dorvarex.girgir.abtest.api

import com.dorvarex.girgir.abtest.impl.ABTestServiceImpl

import tv.athena.core.axis.AxisProvider

class `IABTestService$$AxisBinder`: AxisProvider<IABTestService> {
    override fun buildAxisPoint(c: Class<IABTestService>): IABTestService {
        return ABTestServiceImpl()
    }
}
