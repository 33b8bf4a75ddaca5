package com.dorvarex.girgir.login.util

import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager

/**
 * Login web pages and endpoints of the current environment.
 */
object LoginUrlProvider {
    private fun host(): String =
        if (EnvManager.env == Env.PRODUCT) "https://account.service.example" else "https://account-test.service.example"

    @JvmStatic
    fun getOneKeyBindUrl(): String = host() + "/open/onekey/bindmobile"

    @JvmStatic
    fun getBindPhoneUrl(): String = host() + "/h5/bindphone"

    @JvmStatic
    fun getThirdPartUnBindUrl(): String = host() + "/h5/unbind"

    @JvmStatic
    fun getClearAccountUrl(): String = host() + "/h5/cancel"

    @JvmStatic
    fun getFindPasswordUrl(): String = host() + "/h5/findpwd"

    @JvmStatic
    fun getChangePasswordUrl(): String = host() + "/h5/modifypwd"
}
