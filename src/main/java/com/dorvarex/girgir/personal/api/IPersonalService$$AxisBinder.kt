/*
 * Hands Axis a new PersonalServiceImpl each time it builds the IPersonalService point.
 */
package com.dorvarex.girgir.personal.api

import com.dorvarex.girgir.personal.impl.PersonalServiceImpl

import tv.athena.core.axis.AxisProvider

class `IPersonalService$$AxisBinder`: AxisProvider<IPersonalService> {
    override fun buildAxisPoint(c: Class<IPersonalService>): IPersonalService {
        return PersonalServiceImpl()
    }
}
