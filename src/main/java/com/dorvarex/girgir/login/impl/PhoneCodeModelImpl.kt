/*
 * Keeps a phone number and numeric region code in memory until savePhoneCode writes them to
 * preferences through PrefProvider. setPhoneCode must run before savePhoneCode for anything to be
 * written, and clearPhoneCode drops the pending pair. The getters read back what was last saved,
 * not the pending values. A second phone value is stored and read directly under its own key.
 */
package com.dorvarex.girgir.login.impl

import android.text.TextUtils
import com.dorvarex.girgir.login.IPhoneCodeModel
import com.dorvarex.girgir.login.util.CountryHelper
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.util.FP
import tv.athena.util.PrefProvider

@ServiceRegister(serviceInterface = IPhoneCodeModel::class)
class PhoneCodeModelImpl : IPhoneCodeModel {

    /**
     * Opaque preference keys; changing them orphans values already saved on devices.
     */
    companion object {
        private val phoneCodeKey = "444a01378b0096e65ea6b8e2c541c8c5"
        private val lastPhoneKey = "9c6bc4f0ebb867687737116975f029dd"
        private val lastPwPhoneKey = "c36565af542158362ffef7536c894eb9"
    }

    private var pendingPhone: String? = null
    /**
     * -1 means no code is pending, and savePhoneCode then skips every code-related write.
     */
    private var pendingPhoneCode: Int = -1

    override fun setPhoneCode(phone: String, code: Int) {
        this.pendingPhone = phone
        this.pendingPhoneCode = code
    }

    override fun savePhoneCode() {
        // An empty or null pending phone leaves the stored phone unchanged.
        if (!TextUtils.isEmpty(pendingPhone)) {
            PrefProvider.getPref().putString(lastPhoneKey, pendingPhone!!)
        }
        if (pendingPhoneCode != -1) {
            PrefProvider.getPref().putInt(phoneCodeKey, pendingPhoneCode)
            if (CountryHelper.isCountryEnabled()) {
                // The code is passed as its decimal string, so 44 becomes "44". The result is
                // saved under COUNTRY_CHOSE only when it is non-empty.
                val countryCode = CountryHelper.getCountryCode(pendingPhoneCode.toString());
                KLog.log("PhoneCodeModel", "regionCode:%d, countryCode:%s", pendingPhoneCode, countryCode)

                if (FP.notEmpty(countryCode)) {
                    PrefProvider.getPref().putString("COUNTRY_CHOSE", countryCode!!)
                }
            }
        }
    }

    override fun clearPhoneCode() {
        // Only the in-memory pair is reset; saved preferences remain.
        pendingPhoneCode = -1
        pendingPhone = null
    }

    override fun getLastPhone(): String? {
        return PrefProvider.getPref().getString(lastPhoneKey)
    }

    override fun getCountryCode(): Int {
        return PrefProvider.getPref().getInt(phoneCodeKey)
    }

    override fun getLastPwPhone(): String? {
        return PrefProvider.getPref().getString(lastPwPhoneKey)
    }

    override fun setLastPwPhone(phone: String) {
        PrefProvider.getPref().putString(lastPwPhoneKey, phone)
    }
}
