/*
 * Keeps the signed-in state in a singleton. start must run first: it sets the core and loads the
 * saved record, and when autoLogin is set and the record is valid it calls login. login logs in
 * again with the record's uid and credit. loginInFlight and verified gate repeat calls: one made
 * while a login is running returns silently, and one for an already verified uid replays success.
 * Password, SMS and token logins note their name in pendingAccount. onLoggedIn clears that name,
 * sets verified and may bind the service. logout, and a kick-out when auto-logout is on, reset the
 * record and verified and post an event through Sly.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.CodeType
import com.yy.platform.loginlite.IAuthCore
import com.yy.platform.loginlite.IPasswordLoginCallback
import com.yy.platform.loginlite.LoginRequestType
import com.yy.platform.loginlite.NextVerify
import com.yy.platform.loginlite.YYInfo
import tv.athena.auth.api.AccountInfo
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthInfo
import tv.athena.auth.api.IAnonyLoginCallback
import tv.athena.auth.api.IAuthListener
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.auth.impl.service.AuthBindCallback
import tv.athena.auth.impl.service.AuthBindResponse
import tv.athena.auth.impl.service.AuthBindService
import tv.athena.auth.impl.service.AuthServiceFailResult
import tv.athena.auth.impl.service.AuthTokenProvider
import tv.athena.auth.impl.service.AuthUnbindCallback
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

/**
 * The auth component started by AuthConfigImpl.apply(): restores the saved login, logs in again with its
 * credit, logs out, binds the service channel to the signed-in uid and handles kick-outs.
 */
internal object AuthImpl : AccountAuthImpl() {
    private const val TAG = "AuthImpl"
    /**
     * Read only when the service reports a kick-out. When false, the local session stays as it is
     * and only KickOutEvent is posted.
     */
    private var autoLogoutWhenKickOut = true
    private var requestType = LoginRequestType.SERVICE
    /**
     * Set just before creditLogin and cleared in each of its three callbacks. While it is set,
     * login() returns without notifying anyone.
     */
    private var loginInFlight = false
    /**
     * Set by onLoggedIn and cleared by logout and by an auto-logout kick-out. addListener's replay
     * and login()'s shortcut both depend on it.
     */
    private var verified = false
    /**
     * Changed only by a successful anonymousLogin and stays 0 until then.
     */
    private var anonymousUid = 0L
    var platform: String = ""

    fun start(appId: String, authCore: IAuthCore?, smsLength: String, emailLength: String, sCode: Int,
              autoLogoutWhenKickOut: Boolean, autoLogin: Boolean, requestType: LoginRequestType) {
        loginAppId = appId
        // Must be set before login() runs below; with a null core the attempt ends in
        // AUTH_NOT_INIT.
        this.authCore = authCore
        this.autoLogoutWhenKickOut = autoLogoutWhenKickOut
        this.requestType = requestType
        // With no saved record, an empty AccountInfo takes its place, so later reads of
        // account.uid need no null check.
        account = loadRecord() ?: AccountInfo()
        KLog.i(TAG, "start appId=$appId core=${authCore != null} saved uid=${account.uid}")
        if (autoLogin && account.isValid) {
            login()
        }
    }

    fun getAccountInfo(): AccountInfo = account

    fun getLoginRecord(): AccountInfo? = loadRecord()

    fun getAnonymousUid(): Long = anonymousUid

    fun addListener(listener: IAuthListener, isCache: Boolean) {
        // Adding the same listener twice keeps a single entry.
        if (!listeners.contains(listener)) listeners.add(listener)
        // With isCache, a listener added after a verified login gets onLoginSuccess at once, on
        // the caller's thread. Otherwise it waits for the next result.
        if (isCache && verified && account.isValid) listener.onLoginSuccess(account)
    }

    fun removeListener(listener: IAuthListener) {
        listeners.remove(listener)
    }

    /** Logs in again with the saved record's credit. */
    fun login() {
        val record = loadRecord()
        val core = authCore
        // The branches are checked in order. For example, with a login in flight and no core, the
        // call still returns silently instead of reporting AUTH_NOT_INIT.
        when {
            loginInFlight -> return
            core == null -> notifyFail(AuthFailResult(AuthFailResult.FailType.AUTH_NOT_INIT, -1, "login core not initialised", ""))
            record == null || !record.isValid -> notifyFail(AuthFailResult(AuthFailResult.FailType.AUTH_PARAM, -2, "no saved login", ""))
            // Already verified for this uid: success is replayed to every listener through onMain,
            // with no call to the core.
            verified && account.uid == record.uid -> onMain { listeners.forEach { it.onLoginSuccess(account) } }
            else -> {
                // Set before the request, so a second login() made before any callback returns at
                // the first branch.
                loginInFlight = true
                core.creditLogin(record.uid, record.credit, object : IPasswordLoginCallback {
                    override fun onSuccess(requestId: Int, user: YYInfo?) {
                        loginInFlight = false
                        // Passes true where listenerCallback passes false. The record's mobile
                        // mask is used when the server's user, or its mask, is null.
                        onLoginSuccess(AuthInfo.Builder().uid(record.uid).mobileMask(user?.mobileMask ?: record.mobileMask).build(), true)
                    }

                    override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
                        loginInFlight = false
                        // Only the server's refusal of the credit drops the saved login; a failure on
                        // the way (no answer, a bad request) keeps it for the next try.
                        if (codeType == CodeType.SERVER) clearRecord()
                        notifyFail(AuthFailResult(AuthFailResult.fromCode(codeType), resCode, resDesc ?: "", ""))
                    }

                    override fun onNext(requestId: Int, authCode: Int, authDesc: String?, dynVerify: NextVerify?) {
                        // More verification is asked for: the credit still stands, so the record stays.
                        loginInFlight = false
                        // The credit is not cleared; the auth code is reported as an AUTH_SERVER
                        // failure.
                        notifyFail(AuthFailResult(AuthFailResult.FailType.AUTH_SERVER, authCode, authDesc ?: "", ""))
                    }
                })
            }
        }
    }

    fun logout() {
        val uid = account.uid
        // Uid 0 is treated as no signed-in account: the call returns at once and posts no
        // LogoutEvent.
        if (uid == 0L) return
        // With no core, the server logout is skipped but the local reset below still runs.
        // LogoutEvent is posted last, after the record and verified flag are reset.
        authCore?.logout(uid)
        clearRecord()
        verified = false
        // Unbinds only when auto-binding is configured. Unbind success is ignored and a failure is
        // only logged.
        if (AuthConfigImpl.getAutoBindService()) {
            AuthBindService.unbind(object : AuthUnbindCallback {
                override fun onBindSuccess(context: String, resultCode: Int, descption: String) {}
                override fun onBindFail(failResult: AuthServiceFailResult, exception: Exception?) {
                    KLog.w(TAG, "unbind failed ${failResult.getDescription()}")
                }
            })
        }
        Sly.postMessage(LogoutEvent(uid))
    }

    override fun loginWithPassword(account: String, password: String, isBindMobile: Boolean, isPasswordEncrypt: Boolean): Int {
        // Noted before the base login starts; onLoggedIn clears it again.
        pendingAccount = account
        return super.loginWithPassword(account, password, isBindMobile, isPasswordEncrypt)
    }

    override fun loginWithPassword(account: String, password: String, dynCode: String): Int {
        pendingAccount = account
        return super.loginWithPassword(account, password, dynCode)
    }

    /** SMS code login of [phone]; the result reaches the listeners. */
    fun loginWithSmsCode(phone: String, code: String): Int {
        pendingAccount = phone
        // Returns -1 when start gave no core, and in that case no listener is told anything.
        return authCore?.smsLogin(phone, code, listenerCallback) ?: -1
    }

    /** Carrier (one-key) or third-party token login; the result reaches the listeners. */
    fun loginWithToken(channel: String, token: String): Int {
        // Channel and token are joined with a colon, e.g. channel "wx" and token "t1" give
        // "wx:t1".
        pendingAccount = "$channel:$token"
        return authCore?.tokenLogin(channel, token, listenerCallback) ?: -1
    }

    /**
     * Shared by SMS and token login. On success, AuthInfo is built from the server's user, falling
     * back to uid 0, not new, and an empty mask for missing fields.
     */
    private val listenerCallback = object : IPasswordLoginCallback {
        override fun onSuccess(requestId: Int, user: YYInfo?) {
            onLoginSuccess(AuthInfo.Builder().uid(user?.mUid ?: 0).isNewUser(user?.mIsNewUser ?: false)
                    .mobileMask(user?.mobileMask ?: "").build(), false)
        }

        override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
            notifyFail(AuthFailResult(AuthFailResult.fromCode(codeType), resCode, resDesc ?: "", ""))
        }

        override fun onNext(requestId: Int, authCode: Int, authDesc: String?, dynVerify: NextVerify?) {
            // A request for further verification is reported as a failure: it goes to onFail with
            // codeType 1 and the auth code as the result code.
            onFail(requestId, 1, authCode, authDesc)
        }
    }

    /**
     * Wraps the caller's callback so the uid is kept locally before the result is passed on.
     */
    override fun anonymousLogin(terminalType: Long, callback: IAnonyLoginCallback): Int =
        super.anonymousLogin(terminalType, object : IAnonyLoginCallback {
            override fun onSuccess(uid: Int, cookie: ByteArray?) {
                // Widened to Long and stored before the caller hears of success. A failure is
                // passed on unchanged and leaves anonymousUid as it was.
                anonymousUid = uid.toLong()
                callback.onSuccess(uid, cookie)
            }

            override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
                callback.onFail(requestId, codeType, resCode, resDesc)
            }
        })

    override fun onLoggedIn(info: AccountInfo) {
        verified = true
        pendingAccount = ""
        // Binds only for the SERVICE request type with auto-bind on. Returning early still leaves
        // verified set and pendingAccount cleared.
        if (requestType != LoginRequestType.SERVICE || !AuthConfigImpl.getAutoBindService()) return
        AuthBindService.bind(info.uid, 0, object : AuthTokenProvider {
            // Each token request is answered by getOTP with an empty argument; the uid the service
            // passes is not used.
            override fun getToken(uid: Long): String = getOTP("")
        }, object : AuthBindCallback {
            override fun onBindSuccess(bindResponse: AuthBindResponse) {
                KLog.i(TAG, "service bound for uid=${info.uid}")
            }

            override fun onBindFail(failResult: AuthServiceFailResult, exception: Exception?) {
                KLog.w(TAG, "service bind failed ${failResult.getDescription()}")
            }

            override fun onKickOut(userId: Long, resultCode: Int, description: String) {
                KLog.w(TAG, "kicked out uid=$userId code=$resultCode $description")
                // With auto-logout, the local session is torn down as in logout, but without the
                // unbind and LogoutEvent. KickOutEvent is posted either way.
                if (autoLogoutWhenKickOut) {
                    // Logs out the uid the service reported, not account.uid.
                    authCore?.logout(userId)
                    clearRecord()
                    verified = false
                }
                Sly.postMessage(KickOutEvent(userId, resultCode, description))
            }
        })
    }
}
