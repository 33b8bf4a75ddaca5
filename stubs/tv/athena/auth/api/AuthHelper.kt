// Stand-in for the tv.athena auth SDK API: the static entry points. They read the login state of the
// auth implementation registered with setAuthModel (tv.athena.auth.impl.AuthModelImpl); before one is
// registered nobody is logged in and login() reports a failure to the listeners added so far.
package tv.athena.auth.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

object AuthHelper {
    @Volatile
    private var model: IAuthModel? = null
    private val pendingListeners = CopyOnWriteArrayList<IAuthListener>()
    private var pendingPlatform: String? = null

    @JvmStatic
    fun setAuthModel(authModel: IAuthModel) {
        model = authModel
        pendingListeners.forEach { authModel.addListener(it, false) }
        pendingListeners.clear()
        pendingPlatform?.let { authModel.setPlatform(it) }
    }

    @JvmStatic
    fun getAccountInfo(): AccountInfo = model?.getAccountInfo() ?: AccountInfo()

    @JvmStatic
    fun getLoginAccount(): AccountInfo = getAccountInfo()

    @JvmStatic
    fun getLoginRecord(): AccountInfo? = model?.getLoginRecord()

    @JvmStatic
    fun getUid(): Long = getAccountInfo().uid

    @JvmStatic
    fun isLogin(): Boolean = getAccountInfo().isValid

    @JvmStatic
    fun getTicket(): String = getAccountInfo().credit

    @JvmStatic
    fun getAnonymousUid(): Long = model?.getAnonymousUid() ?: 0L

    @JvmStatic
    fun isOtpEnabled(): Boolean = model?.isOtpEnabled() ?: false

    /** Privacy agreed: the auth platform may start for [appId]. */
    @JvmStatic
    fun topAppChannel(appId: String) {
        model?.setPlatform(appId) ?: run { pendingPlatform = appId }
    }

    internal fun token(key: String): String = model?.getToken(key) ?: ""

    internal fun login() {
        val m = model
        if (m != null) {
            m.login()
            return
        }
        val fail = AuthFailResult(AuthFailResult.FailType.AUTH_NOT_INIT, -1, "auth not initialised", "")
        Handler(Looper.getMainLooper()).post { pendingListeners.forEach { it.onLoginFailed(fail) } }
    }

    internal fun logout() {
        model?.logout()
    }

    internal fun addListener(listener: IAuthListener, isCache: Boolean) {
        model?.addListener(listener, isCache) ?: run { if (!pendingListeners.contains(listener)) pendingListeners.add(listener) }
    }

    internal fun removeListener(listener: IAuthListener) {
        pendingListeners.remove(listener)
        model?.removeListener(listener)
    }
}

object AuthModel {
    @JvmStatic
    fun getUid(): Long = AuthHelper.getUid()

    @JvmStatic
    fun isLogin(): Boolean = AuthHelper.isLogin()

    @JvmStatic
    fun setPlatform(appId: String) = AuthHelper.topAppChannel(appId)
}

object UserAuthPart {
    /** Logs in again with the saved login record; the result reaches the listeners. */
    @JvmStatic
    fun login() = AuthHelper.login()

    /** Ends the login: the saved record is cleared and LogoutEvent is posted. */
    @JvmStatic
    fun logout() = AuthHelper.logout()

    /** With [isCache], a listener added while logged in is told of the current login at once. */
    @JvmStatic
    fun addListener(listener: IAuthListener, isCache: Boolean = false) = AuthHelper.addListener(listener, isCache)

    @JvmStatic
    fun removeListener(listener: IAuthListener) = AuthHelper.removeListener(listener)
}

object AuthTokenHelper {
    /** A one-time token of the logged-in account for [key]; empty when not logged in. */
    @JvmStatic
    fun getToken(key: String): String = AuthHelper.token(key)
}
