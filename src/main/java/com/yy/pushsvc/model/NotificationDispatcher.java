/*
 * Each delivery first passes the app's pre-message adapter, and a null result stops it before any
 * statistics or callback. Only the NotificationClicked type counts as a click, and any other type
 * string counts as an arrival. Pass-through messages skip statistics altogether. The ids sent to
 * statistics are read from the adapted message, not the original.
 */
package com.yy.pushsvc.model;

import android.content.Context;

import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.bridge.IPreMsgAdapter;
import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.constant.YYPushConsts;
import com.yy.pushsvc.core.log.PushLog;

import org.json.JSONObject;

/**
 * Hands what the channels deliver to the app's IPushCallback, through the pre-message adapter. Arrivals and
 * clicks that carry a msgid or pushid are also counted in the statistics.
 */
public class NotificationDispatcher {

    public static void dispatchNotification(Context context, String type, String channel, JSONObject payload) {
        // A null JSON payload goes on as a null string; with no adapter set, it is then dropped at
        // once.
        dispatchNotification(context, type, channel, payload == null ? null : payload.toString());
    }

    public static void dispatchNotification(Context context, String type, String channel, String payload) {
        String msg = adapt(channel, payload);
        if (msg == null) {
            return;
        }
        // Ids stay 0 when the message is not JSON, and optLong gives 0 for a missing key, so
        // statistics are still reported, with zeros.
        long pushId = 0;
        long msgId = 0;
        try {
            JSONObject json = new JSONObject(msg);
            pushId = json.optLong("pushid");
            msgId = json.optLong("msgid");
        } catch (Throwable ignored) {
        }
        IPushCallback callback = YYPushCallBackManager.getInstance().getPushCallback();
        if (YYPushConsts.NOTIFICATION_CLICKED.equals(type)) {
            YYPush.getInstace().uploadClickEvtToHiido(context, channel, pushId, msgId);
            if (callback != null) {
                callback.onNotificationClicked(context, channel, msg);
            }
        } else {
            YYPush.getInstace().uploadNotificationShowEvtToHiido(context, channel, pushId, msgId, false);
            if (callback != null) {
                callback.onNotificationArrived(context, channel, msg);
            }
        }
        PushLog.inst().log("NotificationDispatcher- " + type + " from " + channel + ", callback=" + (callback != null));
    }

    public static void dispacthMsg(Context context, String channel, String msg) {
        String adapted = adapt(channel, msg);
        IPushCallback callback = YYPushCallBackManager.getInstance().getPushCallback();
        // A message dropped by the adapter is still logged, and the log line does not show that it
        // was dropped.
        if (adapted != null && callback != null) {
            callback.onPushMessageReceived(context, channel, adapted);
        }
        PushLog.inst().log("NotificationDispatcher- message from " + channel + ", callback=" + (callback != null));
    }

    private static String adapt(String channel, String msg) {
        IPreMsgAdapter adapter = YYPushCallBackManager.getInstance().getPreMsgAdapter();
        // With no adapter set, the message passes through unchanged.
        return adapter == null ? msg : adapter.adapt(channel, msg);
    }
}
