/*
 * Declares the login service. It covers third-party auth and login-type mapping, opening the login
 * and confirm screens, and session queries such as isLogin and getUid. It also holds flags
 * recording whether those screens exist, shows and observes kick-out events, and looks up country
 * names asynchronously.
 */
package com.dorvarex.girgir.login

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.girgir.proto.nano.GirgirUser

import tv.athena.thirdparty.api.ThirdPartyProduct

interface ILoginService {
    fun instagramAuth(activity: Activity)
    /**
     * Accepts a null product, so implementations still have to return some Int for that case.
     */
    fun getLoginType(partyProduct: ThirdPartyProduct?): Int
    fun toConfirmInfoActivity(
        act: Activity,
        userInfo: GirgirUser.UserInfo,
        phone: String,
        loginType: Int
    )

    fun getOTP(): String

    fun getUDBid(): String

    fun init(appId: Long)

    fun isLogin(): Boolean

    /**
     * With only a context, the defaults hide the back press, use KickOutType.None and show the
     * privacy prompt; from may also be null.
     */
    fun toLoginActivity2(
        from: Context?,
        hideBackPress: Boolean = true,
        kickOutType: KickOutType = KickOutType.None,
        isShowPrivacy: Boolean = true
    )

    fun setRunOnceAfterPrivacy(b: Boolean)

    fun isRunOnceAfterPrivacy() : Boolean

    fun setLoginActExistStatus(exist: Boolean)

    fun setConfirmActivityExistStatus(exist: Boolean)

    fun isConfirmActivityExist(): Boolean

    fun getUid(): Long

    fun showKickOutDialog(act: Activity, title: String, msg: String, bt: String)

    fun observeKickOutLiveData(owner: LifecycleOwner, observer: Observer<Boolean>)

    fun consumeKickOutEvent()

    /**
     * 获取当前是否在登录页面
     */
    fun isLoginActExist() : Boolean

    /**
     * The name is delivered through callback rather than returned, so callers cannot rely on it
     * being available right after the call.
     */
    fun getCountryNameByRegionCode(code: String, callback: (String) -> Unit)

    fun getCountryNameByCountryCode(code: String, callback: (String) -> Unit)

    /**
     * Each value currently equals the entry's ordinal. Code that stores or passes value stays
     * correct if the entries are reordered, but code that uses ordinal does not.
     */
    enum class KickOutType(val value: Int) {
        None(0),
        MultiLogin(1),
        AccountCancel(2),
        Prohibition(3),
        Normal(4),
        ResetPassword(5)
    }
}
