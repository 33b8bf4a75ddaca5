// Stand-in for the com.yy.platform.loginlite login SDK and the account server behind it, in-process.
// Accounts (password digests), credits and bound mobiles persist in the app's SharedPreferences, so a
// later start still knows them. A verification code is "sent" by putting it in an outbox (and the log)
// that the account's owner reads with sentCode(); the code must come back to register or reset the
// password; a used or replaced code is refused as expired (400013), any other as wrong (400011). The
// uid is computed from the account. Nothing goes to the network. Results arrive on the main thread,
// like the SDK's.
package com.yy.platform.loginlite

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

interface IRisk {
    fun syncPcid(bizName: String)
    val pcid: String?
}

interface IAuthCore {
    val risk: IRisk
    fun getEmailVerifyCode(email: String, appId: String, useType: Int, otp: String, dynCode: String, callback: IGetCodeCallback): Int
    fun verifyEmailCode(email: String, code: String, useType: Int, otp: String, dynCode: String, callback: IBaseCallBack): Int
    fun registerByVerifyCode(account: String, code: String, password: String, dynCode: String, callback: IAuthInfoCallBack): Int
    fun anonymousLogin(terminalType: Long, callback: IAnonymousLoginCallback): Int
    fun passwordLogin(account: String, password: String, dynCode: String, isBindMobile: Boolean, isPasswordEncrypt: Boolean, callback: IPasswordLoginCallback): Int
    fun creditLogin(uid: Long, credit: String, callback: IPasswordLoginCallback): Int
    fun quickBindMobile(appid: String, uid: Long, otp: String, channel: String, token: String, thirdAppid: String, userIp: String, region: String, ext: MutableMap<String, String>, callback: IBaseCallBack): Int
    fun modifyPwdByVerifyCode(account: String, code: String, password: String, otp: String, dynCode: String, callback: IBaseCallBack): Int
    /** One-time password for [uid]: a digest of its credit, [key] and the current 30 s window. */
    fun getOTP(uid: Long, key: String): String
    /** The credit issued to [uid] at its last login; later logins present it (creditLogin). */
    fun getCredit(uid: Long): String
    fun logout(uid: Long)
    /** Login with the SMS [code] sent to [account] (getEmailVerifyCode); a first login creates the account. */
    fun smsLogin(account: String, code: String, callback: IPasswordLoginCallback): Int
    /** Login with a carrier (one-key) or third-party [token] of [channel]; a first login creates the account. */
    fun tokenLogin(channel: String, token: String, callback: IPasswordLoginCallback): Int
}

object AuthCore {
    private const val TAG = "loginlite"
    private val main = Handler(Looper.getMainLooper())
    private val requestIds = AtomicInteger()
    private val outbox = ConcurrentHashMap<String, String>()
    private val spent = ConcurrentHashMap<String, MutableSet<String>>()
    private val random = SecureRandom()
    private var prefs: SharedPreferences? = null
    private var log: ILog? = null
    private var appId = ""

    @JvmStatic
    fun init(context: Context, appId: String, language: String, antiBizName: String?, hdid: String,
             config: AuthConfig, logger: ILog?, ext: Map<String, String>): IAuthCore? {
        if (appId.isEmpty()) return null
        this.appId = appId
        log = logger
        prefs = context.getSharedPreferences("loginlite_server", Context.MODE_PRIVATE)
        return Core(hdid)
    }

    /** The last verification code sent to [account], as its owner would read it. */
    @JvmStatic
    fun sentCode(account: String): String? = outbox[account]

    /** Server-side check of a ticket/credit presented for [uid]. */
    @JvmStatic
    fun checkCredit(uid: Long, credit: String?): Boolean =
        !credit.isNullOrEmpty() && prefs?.getString("credit_$uid", null) == credit

    /** Records [mobile] as bound to [uid]; false when the uid has no account. */
    @JvmStatic
    fun bindMobile(uid: Long, mobile: String): Boolean {
        val p = prefs ?: return false
        if (p.getString("credit_$uid", null) == null) return false
        p.edit().putString("mobile_$uid", mobile).apply()
        return true
    }

    @JvmStatic
    fun uidOf(account: String): Long {
        val d = digest("uid:$account")
        var v = 0L
        for (i in 0 until 8) v = (v shl 8) or (d[i].toLong() and 0xff)
        return (v and Long.MAX_VALUE) % 9_000_000_000L + 1_000_000_000L
    }

    private fun digest(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray())

    private fun hex(s: String) = digest(s).joinToString("") { "%02x".format(it) }

    private fun newCredit(uid: Long): String {
        val credit = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        prefs?.edit()?.putString("credit_$uid", credit)?.apply()
        return credit
    }

    private fun mask(mobile: String?) =
        if (mobile == null || mobile.length < 7) "" else mobile.take(3) + "****" + mobile.takeLast(4)

    private class Core(private val hdid: String) : IAuthCore {
        private var pcidValue: String? = null

        override val risk: IRisk = object : IRisk {
            override fun syncPcid(bizName: String) {
                pcidValue = hex("pcid:$bizName:$hdid")
            }

            override val pcid: String? get() = pcidValue
        }

        private fun request(block: (Int) -> Unit): Int {
            val id = requestIds.incrementAndGet()
            main.post { block(id) }
            return id
        }

        private fun p() = prefs!!

        private fun sendCode(account: String): String {
            val code = (100000 + random.nextInt(900000)).toString()
            spend(account)
            outbox[account] = code
            log?.i(TAG, "verification code for $account: $code")
            return code
        }

        private fun codeOk(account: String, code: String) = codeError(account, code) == 0

        /** 0 for the code last sent to [account]; else the server's answer: 400013 for a spent or older code, 400011 for a wrong one. */
        private fun codeError(account: String, code: String) = when {
            code.isNotEmpty() && outbox[account] == code -> 0
            code.isNotEmpty() && spent[account]?.contains(code) == true -> 400013
            else -> 400011
        }

        private fun spend(account: String) {
            outbox.remove(account)?.let { spent.getOrPut(account) { mutableSetOf() }.add(it) }
        }

        private fun user(account: String, isNew: Boolean): YYInfo {
            val uid = uidOf(account)
            return YYInfo(uid, isNew, mask(p().getString("mobile_$uid", null) ?: account.takeIf { it.all(Char::isDigit) })).also { newCredit(uid) }
        }

        override fun getEmailVerifyCode(email: String, appId: String, useType: Int, otp: String, dynCode: String, callback: IGetCodeCallback) =
            request { id ->
                if (email.isBlank()) callback.onFail(id, CodeType.PARAM, 1, "empty account")
                else { sendCode(email); callback.onSuccess(id) }
            }

        override fun verifyEmailCode(email: String, code: String, useType: Int, otp: String, dynCode: String, callback: IBaseCallBack) =
            request { id ->
                if (codeOk(email, code)) callback.onSuccess(id) else callback.onFail(id, CodeType.SERVER, codeError(email, code), "wrong or expired verification code")
            }

        override fun registerByVerifyCode(account: String, code: String, password: String, dynCode: String, callback: IAuthInfoCallBack) =
            request { id ->
                when {
                    !codeOk(account, code) -> callback.onFail(id, CodeType.SERVER, codeError(account, code), "wrong or expired verification code")
                    p().contains("pwd_$account") -> callback.onFail(id, CodeType.SERVER, 3, "account already registered")
                    password.isEmpty() -> callback.onFail(id, CodeType.PARAM, 1, "empty password")
                    else -> {
                        spend(account)
                        p().edit().putString("pwd_$account", hex(password)).apply()
                        callback.onSuccess(id, user(account, true))
                    }
                }
            }

        override fun anonymousLogin(terminalType: Long, callback: IAnonymousLoginCallback) =
            request { id ->
                if (hdid.isEmpty()) callback.onFail(id, CodeType.PARAM, 1, "no device id")
                else {
                    val uid = uidOf("anonymous:$terminalType:$hdid")
                    callback.onSuccess((uid % Int.MAX_VALUE).toInt(), newCredit(uid).toByteArray())
                }
            }

        override fun passwordLogin(account: String, password: String, dynCode: String, isBindMobile: Boolean, isPasswordEncrypt: Boolean, callback: IPasswordLoginCallback) =
            request { id ->
                val stored = p().getString("pwd_$account", null)
                when {
                    stored == null -> callback.onFail(id, CodeType.SERVER, 4, "account not registered")
                    stored != hex(password) -> callback.onFail(id, CodeType.SERVER, 5, "wrong password")
                    else -> callback.onSuccess(id, user(account, false))
                }
            }

        override fun creditLogin(uid: Long, credit: String, callback: IPasswordLoginCallback) =
            request { id ->
                if (checkCredit(uid, credit)) {
                    callback.onSuccess(id, YYInfo(uid, false, mask(p().getString("mobile_$uid", null))))
                } else {
                    callback.onFail(id, CodeType.SERVER, 6, "login credit expired")
                }
            }

        override fun quickBindMobile(appid: String, uid: Long, otp: String, channel: String, token: String, thirdAppid: String, userIp: String, region: String, ext: MutableMap<String, String>, callback: IBaseCallBack) =
            request { id ->
                when {
                    token.isEmpty() -> callback.onFail(id, CodeType.PARAM, 1, "empty carrier token")
                    otp.isEmpty() || otp != getOTP(uid, "") -> callback.onFail(id, CodeType.SERVER, 7, "invalid otp")
                    !bindMobile(uid, ext["mobile"] ?: token) -> callback.onFail(id, CodeType.SERVER, 4, "unknown uid")
                    else -> callback.onSuccess(id)
                }
            }

        override fun modifyPwdByVerifyCode(account: String, code: String, password: String, otp: String, dynCode: String, callback: IBaseCallBack) =
            request { id ->
                when {
                    !codeOk(account, code) -> callback.onFail(id, CodeType.SERVER, codeError(account, code), "wrong or expired verification code")
                    !p().contains("pwd_$account") -> callback.onFail(id, CodeType.SERVER, 4, "account not registered")
                    else -> {
                        spend(account)
                        p().edit().putString("pwd_$account", hex(password)).apply()
                        callback.onSuccess(id)
                    }
                }
            }

        private fun known(account: String): Boolean {
            val isKnown = p().getBoolean("known_$account", false) || p().contains("pwd_$account")
            p().edit().putBoolean("known_$account", true).apply()
            return isKnown
        }

        override fun smsLogin(account: String, code: String, callback: IPasswordLoginCallback) =
            request { id ->
                if (!codeOk(account, code)) callback.onFail(id, CodeType.SERVER, codeError(account, code), "wrong or expired verification code")
                else {
                    spend(account)
                    callback.onSuccess(id, user(account, !known(account)))
                }
            }

        override fun tokenLogin(channel: String, token: String, callback: IPasswordLoginCallback) =
            request { id ->
                if (token.isEmpty()) callback.onFail(id, CodeType.PARAM, 1, "empty token")
                else {
                    val account = "$channel:$token"
                    callback.onSuccess(id, user(account, !known(account)))
                }
            }

        override fun getOTP(uid: Long, key: String): String {
            val credit = prefs?.getString("credit_$uid", null) ?: return ""
            return hex("$credit:$key:${System.currentTimeMillis() / 30_000}").take(16)
        }

        override fun getCredit(uid: Long): String = prefs?.getString("credit_$uid", null) ?: ""

        override fun logout(uid: Long) {
            prefs?.edit()?.remove("credit_$uid")?.apply()
        }
    }
}
