/*
 * Forwards every IAuthModel call to AuthImpl and keeps no state of its own, so each read shows
 * AuthImpl's account, record and listeners as they are at the moment of the call; setPlatform
 * writes straight into AuthImpl.
 */
package tv.athena.auth.impl

import tv.athena.auth.api.AccountInfo
import tv.athena.auth.api.IAuthListener
import tv.athena.auth.api.IAuthModel

/**
 * What AuthHelper, AuthModel and UserAuthPart read and call: the state and calls of AuthImpl.
 */
internal object AuthModelImpl : IAuthModel {
    override fun getAccountInfo(): AccountInfo = AuthImpl.getAccountInfo()
    override fun getLoginRecord(): AccountInfo? = AuthImpl.getLoginRecord()
    override fun getAnonymousUid(): Long = AuthImpl.getAnonymousUid()
    override fun getToken(key: String): String = AuthImpl.getOTP(key)
    /**
     * OTP counts as enabled only when a core exists and the current account is valid; with no
     * core, getToken falls back to an empty string.
     */
    override fun isOtpEnabled(): Boolean = AuthImpl.getAuthCore() != null && AuthImpl.getAccountInfo().isValid
    override fun setPlatform(platform: String) {
        AuthImpl.platform = platform
    }
    override fun login() = AuthImpl.login()
    override fun logout() = AuthImpl.logout()
    override fun addListener(listener: IAuthListener, isCache: Boolean) = AuthImpl.addListener(listener, isCache)
    override fun removeListener(listener: IAuthListener) = AuthImpl.removeListener(listener)
}
