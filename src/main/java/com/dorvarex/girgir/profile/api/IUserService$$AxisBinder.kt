/*
 * Gives the Axis service lookup a new UserServiceImpl as the IUserService each time buildAxisPoint
 * is called.
 */
package com.dorvarex.girgir.profile.api

import com.dorvarex.girgir.profile.impl.UserServiceImpl

import tv.athena.core.axis.AxisProvider

class `IUserService$$AxisBinder`: AxisProvider<IUserService> {
    override fun buildAxisPoint(c: Class<IUserService>): IUserService {
        return UserServiceImpl()
    }
}
