/*
 * Axis provider for IPhoneCodeModel: each buildAxisPoint call returns a new PhoneCodeModelImpl.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.login.impl.PhoneCodeModelImpl

import tv.athena.core.axis.AxisProvider

class `IPhoneCodeModel$$AxisBinder` : AxisProvider<IPhoneCodeModel> {
    override fun buildAxisPoint(c: Class<IPhoneCodeModel>): IPhoneCodeModel {
        return PhoneCodeModelImpl()
    }
}
