/*
 * Sets up the push SDK and connects it to app events. init configures logging, options,
 * notification icons and callbacks in the main and ":channel" processes only. The main process
 * also subscribes to login and logout events, so it binds the push account on login and unbinds it
 * on logout. It also reports the first open after install, and incoming push payloads are turned
 * into a deep link opened through the splash route. Device token, bound uid and one-time flags are
 * kept in Pref.
 */
package com.dorvarex.girgir.push

import android.app.ActivityManager
import android.content.Context
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.crash.CrashGuard as CrashLog
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.push.api.IPushService
import com.dorvarex.girgir.push.api.bean.MiddleStyleNotifyInfo
import com.dorvarex.girgir.push.api.bean.NotifyInfo
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.bridge.IYYPushTokenCallback
import com.yy.pushsvc.core.OptionConfig
import com.yy.pushsvc.core.constant.YYPushConsts
import com.yy.pushsvc.core.log.LogConfig
import com.yy.pushsvc.template.TemplateConfig
import com.yy.pushsvc.template.TemplateManager
import java.io.File
import java.net.URLEncoder
import net.urigo.runtime.UriNavigator
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.auth.api.AuthTokenHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.pref.Pref

@ServiceRegister(serviceInterface = IPushService::class)
class PushServiceImpl : IPushService {

    companion object {

        private val TAG = "PushServiceImpl"
        private val DEFAULT_FLAG = "1"

        /**
         * Used as a prefix with the environment value added, so each environment keeps its own
         * "already reported" flag.
         */
        private val PUSH_REQUEST_KEY = "send_push_request"
        /**
         * Set on any login and never cleared here; once true, reportFirstOpen stops sending the
         * first-open request.
         */
        private val LOGIN_SUCCESS_KEY = "login_success"
    }

    override fun init(context: Context, iconRes: Int) {
        val mainProcess = AppContext.get().packageName
        val channelProcess = AppContext.get().packageName + ":channel"
        // getProcessName returns an empty string when the lookup fails, which matches neither
        // name, so the SDK is then not initialized at all.
        val processName = getProcessName(context)
        if (mainProcess == processName || channelProcess == processName) { //主进程和channel进程要初始化

            PerfTrace.log("initPush start")
            // The log directory is cacheDir/<push identification>/<package name>, and the debug
            // flag follows whether the app is debuggable.
            val logConfig = LogConfig(
                AppContext.get().cacheDir.absolutePath + File.separator + YYPushConsts.getPushIdentification() + File.separator + AppContext.get().packageName, false, AppContext.isDebuggable)
            YYPush.getInstace().setLogConfig(logConfig)
            YYPush.getInstace().setOptionConfig(OptionConfig.Builder()
                                                    .setOptEnableOutline(true)
                                                    .setOptInnerOnShow(false)
                                                    .setOptTestModle(EnvManager.env == Env.TEST)
                                                    .build())
            val templateConfig = TemplateConfig()
            // The same resource is passed for both icon arguments.
            templateConfig.setNofiticationIcon(iconRes, iconRes)
            YYPush.getInstace().setTemplateConfig(templateConfig)
            // The log, option and template configs are all set before this call.
            YYPush.getInstace().init(context, TokenCallback(), PushMessageCallback(iconRes))
            // 更改日志大小为500M
            val logService = Axis.getService(ILogService::class.java)
            // 1024L * 1024 * 500 = 524,288,000 bytes; the L keeps the product in Long arithmetic.
            logService?.config()?.logCacheMaxSiz(1024L * 1024 * 500)

            // Event subscription and the first-open report run only in the main process, so login
            // binding and reporting happen once rather than once per initialized process.
            if (processName == mainProcess) {
                Sly.subscribe(this)
                KLog.i(TAG, "push init start,hdid = ${Axis.getService(IHiido::class.java)?.getHdid()}")
                reportFirstOpen()
            }
            PerfTrace.log("initPush over")
        }
    }

    override fun uploadFcmClickEvtToHiido(context: Context, msgId: Long, pushId: Long) {
        KLog.d(TAG, "uploadFcmClickEvtToHiido msgId = $msgId,pushId = $pushId")
        YYPush.getInstace().uploadClickEvtToHiido(context, "FCM", pushId, msgId)
    }

    /**
     * Clearing first makes count replace the badge rather than add to it; a count of zero or less
     * leaves the badge cleared.
     */
    override fun updateBadgeCount(count: Int) {
        TemplateManager.getInstance().clearBadgeCount()
        if (count > 0) {
            TemplateManager.getInstance().addBadgeCount(count)
        }
    }

    /**
     * The payload is tried in two shapes: a non-empty NotifyInfo.skiplink wins and returns early,
     * otherwise MiddleStyleNotifyInfo.yypushskiplink is used; if neither is present nothing
     * happens.
     */
    override fun handlePushMessage(msg: String?) {
        msg ?: return
        KLog.i(TAG, "msg = $msg")
        var notifyInfo = JsonUtils.fromJson(msg, NotifyInfo::class.java)
        if (notifyInfo?.skiplink.isNullOrEmpty().not()) {         //跳转link是否为空
            handlerUri(notifyInfo?.skiplink)
            return
        }
        var middleStyleNotifyInfo = JsonUtils.fromJson(msg, MiddleStyleNotifyInfo::class.java)
        if (middleStyleNotifyInfo?.yypushskiplink.isNullOrEmpty().not()) {    //跳转link是否为空
            handlerUri(middleStyleNotifyInfo?.yypushskiplink)
        }
    }

    /**
     * The link is URL-encoded into extra_uri, e.g. "a b/c" becomes extra_uri=a+b%2Fc, so its own ?
     * and & do not break the splash route.
     */
    private fun handlerUri(uri: String?) {
        KLog.i(TAG, "push-- handlerUri uri = $uri")
        if (!uri.isNullOrEmpty()) {
            UriNavigator.navigate("urigo://app/startsplash?extra_uri=" + URLEncoder.encode(uri, "UTF-8"),
                AppContext.get())
        }

    }

    /**
     * Matches the current pid against running processes and returns the empty string when the list
     * throws, is null or empty, or has no matching entry.
     */
    private fun getProcessName(context: Context): String {
        val pid = android.os.Process.myPid()
        var processName = ""
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes: List<ActivityManager.RunningAppProcessInfo>? = try {
            manager.runningAppProcesses
        } catch (e: Throwable) {
            KLog.i(TAG, "get appInfo e=$e")
            null
        } ?: return processName
        if (processes.isNullOrEmpty()) {
            return processName
        }
        // The scan runs inside CrashLog.safeRun and reads runningAppProcesses again rather than
        // reusing processes.
        CrashLog.safeRun({
            for (process in manager.runningAppProcesses) {
                if (process.pid == pid) {
                    processName = process.processName
                    break
                }
            }
        })

        return processName
    }

    private inner class TokenCallback : IYYPushTokenCallback {

        /**
         * The token is stored under "pushToken" and forwarded to Hiido when that service is
         * available.
         */
        override fun onSuccess(deviceToken: String) {
            KLog.i(TAG, "pushToken:$deviceToken")
            Pref.instance()?.putString("pushToken", deviceToken)
            Axis.getService(IHiido::class.java)?.reportPushToken(deviceToken)
        }

        override fun onFailed(errCode: Int) {

        }
    }

    @MessageBinding
    fun loginSuccess(event: LoginSuccessEvent?) {
        // A null event is ignored; otherwise the uid is bound and the login flag is set, which
        // disables later first-open requests.
        event?.let {
            bindAccount2(event.uid.toString())
            KLog.i(
                TAG,
                "loginSuccess  uid =${event.uid},thread = ${Thread.currentThread().id} name=${Thread.currentThread().name}"
            )
            Pref.instance()?.putBool(LOGIN_SUCCESS_KEY, true)
        }
    }

    private fun bindAccount2(uid: String) {
        KLog.i(TAG, "bind account $uid")
        YYPush.getInstace().bindAccount(uid, 1, AuthTokenHelper.getToken(""))
        // The uid is remembered so unbindAccount can unbind the same account after logout.
        Pref.instance()?.putString("bindAccount", uid)
    }


    @MessageBinding
    fun logout(event: LogoutEvent?) {
        KLog.i(TAG, "onLogoutSuccess")
        event?.let {
            unbindAccount()
        }
    }

    private fun unbindAccount() {
        // Reads back the uid stored by bindAccount2; it is null if no account was bound.
        val uid = Pref.instance()?.getString("bindAccount")
        KLog.i(TAG, "unbind $uid")
        YYPush.getInstace().unBindAccount(uid)
    }


    /**
     * Sends the request only when this environment's flag is unset and no login was ever recorded.
     * The flag is set only on success, so a failed request is retried on the next main-process
     * init.
     */
    private fun reportFirstOpen() {

        val param = PUSH_REQUEST_KEY + EnvManager.env.value
        KLog.i(TAG, "env is param = $param")

        // The !! throws if Pref.instance() returns null.
        if (Pref.instance()!!.getBool(param, false)) {
            return

        } else if (!Pref.instance()!!.getBool(LOGIN_SUCCESS_KEY, false)) {
            PushRepository.getFirstOpenAfterInstall(
                object : IDataCallback<GirgirNotice.FirstOpenAfterInstallResp> {
                    override fun onDataLoaded(result: GirgirNotice.FirstOpenAfterInstallResp) {
                        Pref.instance()?.putBool(param, true)
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {

                    }
                })
        }
    }
}
