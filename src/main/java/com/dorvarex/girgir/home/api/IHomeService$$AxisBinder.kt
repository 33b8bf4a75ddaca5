/*
 * Gives Axis its IHomeService: each buildAxisPoint call creates a new HomeServiceImpl.
 */
package com.dorvarex.girgir.home.api

import com.dorvarex.girgir.home.HomeServiceImpl

import tv.athena.core.axis.AxisProvider

class `IHomeService$$AxisBinder`: AxisProvider<IHomeService> {
    override fun buildAxisPoint(c: Class<IHomeService>): IHomeService {
        return HomeServiceImpl()
    }
}
