/*
 * Holds the login state behind the account calls and turns a successful login into a stored record
 * plus notifications. onLoginSuccess builds an AccountInfo from the AuthInfo and the core's
 * credit, writes it to the "athena_auth" preferences, runs the onLoggedIn hook, delivers the
 * account to every listener on the main thread and posts LoginSuccessEvent on Sly. loadRecord
 * reads that record back on a later start, and clearRecord empties both the memory copy and the
 * stored one. Subclasses supply the core and the concrete account operations declared abstract
 * here.
 */
package tv.athena.auth.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yy.platform.loginlite.IAuthCore
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.auth.api.AccountInfo
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthInfo
import tv.athena.auth.api.IAnonyLoginCallback
import tv.athena.auth.api.IAuthCallBack
import tv.athena.auth.api.IAuthListener
import tv.athena.auth.api.IUserInfoCallBack
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

/**
 * Login state shared by the account calls: the core, the listeners and the signed-in account, which is
 * kept in SharedPreferences so that a later start is still logged in.
 */
internal abstract class BaseAuth {
    /**
     * Renames the generated getter so it does not clash with the explicit getAuthCore() below,
     * which has the same JVM signature.
     */
    @get:JvmName("authCoreRef")
    protected var authCore: IAuthCore? = null
    var loginAppId: String = ""
        protected set
    /**
     * Has no storage of its own: it always reads the current loginAppId.
     */
    val hiidoAppKey: String get() = loginAppId

    /**
     * Copy-on-write, so a delivery loop iterates a snapshot and a listener added or removed during
     * a callback cannot break it.
     */
    protected val listeners = CopyOnWriteArrayList<IAuthListener>()

    /** The login screen that asked last: the listener added most recently. */
    protected val authListener: IAuthListener? get() = listeners.lastOrNull()

    /**
     * Volatile because logins can finish on a background thread while the main thread reads the
     * account.
     */
    @Volatile
    protected var account: AccountInfo = AccountInfo()

    /** Account name of the login in progress, kept with the record. */
    protected var pendingAccount: String = ""

    /**
     * Lazy, so the application context is not needed until the first record is read or written.
     */
    protected val prefs by lazy { AppContext.getContext().getSharedPreferences("athena_auth", Context.MODE_PRIVATE) }

    fun getAuthCore(): IAuthCore? = authCore

    /** One-time password of the signed-in account; empty when nobody is logged in. */
    fun getOTP(key: String): String = authCore?.getOTP(account.uid, key) ?: ""

    /**
     * A stored uid of 0 means there is no record. A reloaded record always has the new-user flag
     * false, and any missing string becomes empty.
     */
    protected fun loadRecord(): AccountInfo? {
        val uid = prefs.getLong("uid", 0L)
        if (uid == 0L) return null
        return AccountInfo(uid, prefs.getString("account", "") ?: "", prefs.getString("credit", "") ?: "",
                false, prefs.getString("mobileMask", "") ?: "")
    }

    /**
     * apply() writes in the background, but the in-memory account is reset at once, so reads right
     * after this call already see nobody logged in.
     */
    protected fun clearRecord() {
        account = AccountInfo()
        prefs.edit().remove("uid").remove("account").remove("credit").remove("mobileMask").apply()
    }

    open fun onLoginSuccess(info: AuthInfo, isAutoLogin: Boolean) {
        // Empty credit when no core is set.
        val credit = authCore?.getCredit(info.uid) ?: ""
        // The name typed for this login wins; otherwise the old name is kept only for the same
        // uid. For example, pendingAccount empty and a stored uid 42 named "a": a login of uid 42
        // keeps "a", but a login of uid 7 gets "".
        val name = pendingAccount.ifEmpty { account.account.takeIf { account.uid == info.uid } ?: "" }
        account = AccountInfo(info.uid, name, credit,
                info.isNewUser, info.mobileMask)
        // The record is stored before listeners hear of the login, so a listener that calls
        // loadRecord sees the new account.
        prefs.edit().putLong("uid", info.uid).putString("account", account.account).putString("credit", credit)
                .putString("mobileMask", info.mobileMask).apply()
        KLog.i("BaseAuth", "login success uid=${info.uid} auto=$isAutoLogin")
        onLoggedIn(account)
        // Captured so a delivery posted for later still sends this login's account, even if
        // account changes before it runs.
        val loggedIn = account
        onMain { listeners.forEach { it.onLoginSuccess(loggedIn) } }
        Sly.postMessage(LoginSuccessEvent(info.uid, isAutoLogin))
    }

    protected open fun onLoggedIn(info: AccountInfo) {}

    fun notifyFail(result: AuthFailResult) {
        KLog.w("BaseAuth", "login failed $result")
        onMain { listeners.forEach { it.onLoginFailed(result) } }
    }

    /** Listeners (view models) take results on the main thread, also when an auto-login runs in a launch task. */
    protected fun onMain(deliver: () -> Unit) {
        // On the main thread listeners are called inline, before this method returns; from any
        // other thread the delivery is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) deliver() else Handler(Looper.getMainLooper()).post(deliver)
    }

    abstract fun requestEmailCode(email: String, useType: Int, emailCodeCallback: IAuthCallBack)
    abstract fun requestEmailCode(email: String, useType: Int, dynCode: String, emailCodeCallback: IAuthCallBack)
    abstract fun verifyEmailCode(email: String, verifyCode: String, useType: Int, callback: IAuthCallBack): Int
    abstract fun verifyEmailCode(email: String, verifyCode: String, useType: Int, dynCode: String, callback: IAuthCallBack): Int
    abstract fun registerByVerifyCode(account: String, verifyCode: String, password: String, authInfoCallback: IUserInfoCallBack)
    abstract fun registerByVerifyCode(account: String, verifyCode: String, password: String, dynCode: String, authInfoCallback: IUserInfoCallBack)
    abstract fun anonymousLogin(terminalType: Long, callback: IAnonyLoginCallback): Int
    abstract fun syncPcid(bizName: String)
    abstract fun getPcid(): String?
    abstract fun loginWithPassword(account: String, password: String): Int
    abstract fun loginWithPassword(account: String, password: String, isBindMobile: Boolean, isPasswordEncrypt: Boolean): Int
    abstract fun loginWithPassword(account: String, password: String, dynCode: String): Int
    abstract fun modifyPwdByVerifyCode(account: String, verifyCode: String, password: String, modifyPwdCallback: IAuthCallBack): Int
    abstract fun modifyPwdByVerifyCode(account: String, verifyCode: String, password: String, dynCode: String, modifyPwdCallback: IAuthCallBack): Int
    abstract fun bindPhoneByToken(appid: String, uid: Long, otp: String, channel: String, token: String, thirdAppid: String, userIp: String, region: String, ext: MutableMap<String, String>, callback: IAuthCallBack): Int
}
