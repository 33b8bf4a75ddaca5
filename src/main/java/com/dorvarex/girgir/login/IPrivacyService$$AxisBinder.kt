/*
 * Supplies IPrivacyService by returning a new PrivacyServiceImpl on each buildAxisPoint call,
 * ignoring the class argument.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.login.impl.PrivacyServiceImpl

import tv.athena.core.axis.AxisProvider

class `IPrivacyService$$AxisBinder`: AxisProvider<IPrivacyService> {
    override fun buildAxisPoint(c: Class<IPrivacyService>): IPrivacyService {
        return PrivacyServiceImpl()
    }
}
