/*
 * Supplies IAccountService to the axis provider mechanism. It returns a new AccountServiceImpl on
 * every buildAxisPoint call and ignores the class argument.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.login.impl.AccountServiceImpl

import tv.athena.core.axis.AxisProvider

class `IAccountService$$AxisBinder`: AxisProvider<IAccountService> {
    override fun buildAxisPoint(c: Class<IAccountService>): IAccountService {
        return AccountServiceImpl()
    }
}
