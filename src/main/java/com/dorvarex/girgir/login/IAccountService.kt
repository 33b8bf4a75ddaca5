/*
 * Declares account actions that take a FragmentActivity and report a Boolean, plus init and
 * getWxAppId.
 */
package com.dorvarex.girgir.login

import androidx.fragment.app.FragmentActivity

interface IAccountService {
    fun toThirdPartUnBindPage(context: FragmentActivity, channel: String): Boolean

    fun getWxAppId(): String

    /**
     * requestCode defaults to 0 here, while oneKeyBind makes callers pass one explicitly.
     */
    fun toBindPhonePage(context: FragmentActivity, requestCode: Int = 0): Boolean

    fun oneKeyBind(context: FragmentActivity, requestCode: Int): Boolean

    fun toFindPasswordWebView(context: FragmentActivity): Boolean

    fun toChangePasswordPage(context: FragmentActivity): Boolean

    fun init()

    fun clearAccount(context: FragmentActivity): Boolean
}
