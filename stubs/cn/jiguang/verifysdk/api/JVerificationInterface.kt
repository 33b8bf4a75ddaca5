// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk): no carrier gateway and no auth page.
// init/preLogin succeed (8000/7000) for a context; loginAuth answers (on the main thread) as the login button would:
// event 8, then 6000 with a token computed from the device (SHA-256 of ANDROID_ID, model and app package), the same
// on every call. After dismissLoginAuthActivity nothing more is delivered for the pending call.
package cn.jiguang.verifysdk.api

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.security.MessageDigest

object JVerificationInterface {
    const val CODE_INIT_SUCCESS = 8000
    const val CODE_PRELOGIN_SUCCESS = 7000
    const val CODE_LOGIN_SUCCESS = 6000

    private val main = Handler(Looper.getMainLooper())
    private var debug = false
    private var initSuccess = false
    private var authCall = 0
    var uiConfig: JVerifyUIConfig? = null
        private set

    @JvmStatic
    fun setDebugMode(enable: Boolean) {
        debug = enable
    }

    @JvmStatic
    fun checkVerifyEnable(context: Context?): Boolean = context != null

    @JvmStatic
    fun isInitSuccess(): Boolean = initSuccess

    @JvmStatic
    fun init(context: Context?, timeout: Int, callback: RequestCallback<String>) {
        initSuccess = context != null
        main.post {
            if (initSuccess) callback.onResult(CODE_INIT_SUCCESS, "init success")
            else callback.onResult(8004, "init failed: no context")
        }
    }

    @JvmStatic
    fun preLogin(context: Context?, timeout: Int, listener: PreLoginListener) {
        val ok = initSuccess && checkVerifyEnable(context)
        main.post {
            if (ok) listener.onResult(CODE_PRELOGIN_SUCCESS, "prelogin success")
            else listener.onResult(7001, "prelogin failed: not initialised")
        }
    }

    @JvmStatic
    fun setCustomUIWithConfig(config: JVerifyUIConfig?) {
        uiConfig = config
    }

    @JvmStatic
    fun loginAuth(context: Context, autoFinish: Boolean, listener: VerifyListener, eventListener: AuthPageEventListener?) {
        val call = ++authCall
        if (!initSuccess) {
            main.post { listener.onResult(2016, null, null) }
            return
        }
        val token = token(context)
        main.post {
            if (call != authCall) return@post
            eventListener?.onEvent(8, "login button clicked")
            listener.onResult(CODE_LOGIN_SUCCESS, token, "CM")
        }
    }

    @JvmStatic
    fun dismissLoginAuthActivity() {
        authCall++
    }

    private fun token(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val seed = "$androidId|${Build.MODEL}|${context.packageName}"
        return MessageDigest.getInstance("SHA-256").digest(seed.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
