/*
 * Supplies ILoginService by returning a new LoginServiceImpl on each buildAxisPoint call, ignoring
 * the class argument.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.login.impl.LoginServiceImpl

import tv.athena.core.axis.AxisProvider

class `ILoginService$$AxisBinder`: AxisProvider<ILoginService> {
    override fun buildAxisPoint(c: Class<ILoginService>): ILoginService {
        return LoginServiceImpl()
    }
}
