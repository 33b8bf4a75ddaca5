package com.yy.pushsvc.thirdparty;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.yy.pushsvc.core.constant.YYPushConsts;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;

/** A tap on a Umeng notification: dispatched as "NotificationClicked", then the SDK's own action runs. */
public class PushUmengNotificationHandler extends UmengNotificationClickHandler {
    @Override
    public void handleMessage(Context context, UMessage msg) {
        PushLog.inst().log("PushUmengNotificationHandler.handleMessage");
        NotificationDispatcher.dispatchNotification(context, YYPushConsts.NOTIFICATION_CLICKED, "Umeng", msg.custom);
        super.handleMessage(context, msg);
    }
}
