/*
 * Binds ISettingService to a new SettingServiceImpl instance on each buildAxisPoint call.
 */
package com.dorvarex.girgir.setting.api

import com.dorvarex.girgir.personal.impl.SettingServiceImpl
import tv.athena.core.axis.AxisProvider

class `ISettingService$$AxisBinder` : AxisProvider<ISettingService> {
    override fun buildAxisPoint(c: Class<ISettingService>): ISettingService {
        return SettingServiceImpl()
    }
}
