package com.dorvarex.girgir.push

import android.content.Context
import com.dorvarex.girgir.push.api.IPushService
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.bridge.IPushCallback
import com.yy.pushsvc.template.TemplateConfig
import com.yy.pushsvc.template.TemplateManager
import org.json.JSONObject
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.pref.Pref

/**
 * The app's receiver of push deliveries. A pass-through message is shown as a template notification (with
 * iconRes when no icon is configured); a tapped notification opens the link its payload carries.
 */
class PushMessageCallback(private val iconRes: Int) : IPushCallback {

    companion object {
        private const val TAG = "PushMessageCallback"
    }

    override fun onPushMessageReceived(context: Context, channelType: String, msg: String) {
        KLog.i(TAG, "onPushMessageReceived channel=$channelType msg=$msg")
        if (TemplateManager.getInstance().config.smallIconResourceId == 0) {
            TemplateManager.getInstance().setConfig(TemplateConfig().apply { setNofiticationIcon(iconRes, iconRes) })
        }
        val msgId = runCatching { JSONObject(msg).optLong("msgid") }.getOrDefault(0L)
        YYPush.getInstace().dealWithCustomNotificaion(msg, msgId, Pref.instance()?.getString("pushToken") ?: "", 0, 1)
    }

    override fun onNotificationArrived(context: Context, channelType: String, payload: String) {
        KLog.i(TAG, "onNotificationArrived channel=$channelType payload=$payload")
    }

    override fun onNotificationClicked(context: Context, channelType: String, payload: String) {
        KLog.i(TAG, "onNotificationClicked channel=$channelType payload=$payload")
        // OPPO wraps the app's payload in {"msgid","pushid","payload"}; the other channels carry it as is.
        val inner = runCatching { JSONObject(payload).optString("payload") }.getOrNull()
        Axis.getService(IPushService::class.java)?.handlePushMessage(if (inner.isNullOrEmpty()) payload else inner)
    }
}
