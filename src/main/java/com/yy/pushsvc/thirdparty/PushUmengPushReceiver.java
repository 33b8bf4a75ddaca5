/*
 * Customises Umeng push handling. Custom messages go straight to
 * NotificationDispatcher.dispacthMsg. Notification messages are parsed from their custom JSON and
 * dropped if TokenStore reports their msgid as a duplicate. When notification_ctrl is 2 and the
 * app is not in the background, the message is dispatched as "NotificationArrived" without a tray
 * notification; every other case goes to the Umeng base handler. getNotification reports the
 * arrival and builds the tray notification itself, using a high-importance channel on Android 8.0
 * and later, an optional big-picture style, and a small icon taken from the message, the template
 * config or a fixed resource.
 */
package com.yy.pushsvc.thirdparty;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.util.AppStateTracker;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONObject;

public class PushUmengPushReceiver extends UmengMessageHandler {

    private static final String TAG = "PushUmengPushReceiver";
    /**
     * Channel ID for every notification built in getNotificationInner on Android 8.0+; re-creating
     * a channel with an existing ID does not add a second channel.
     */
    private static final String CHANNEL_ID = "upush_default";
    @Override
    public void dealWithCustomMessage(Context context, UMessage uMessage) {
        PushLog.inst().log("PushUmengPushReceiver.dealWithCustomMessage");
        //消息过来需要调用 NotificationDispatcher.dispacthMsg
        NotificationDispatcher.dispacthMsg(context,"Umeng",uMessage.custom);
    }
    @Override
    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        PushLog.inst().log("PushUmengPushReceiver.dealWithNotificationMessage success");
        try{
            // The custom field must be JSON with a numeric msgid; non-JSON text or a missing msgid
            // throws, and the catch below only logs, so no notification is shown for that message.
            JSONObject jsonObject = new JSONObject(uMessage.custom);
            //PushUmengPushReceiver的这个接口在接收到手机下载的消息时候，都会被调用
            long msgid = jsonObject.getLong("msgid");
            if(TokenStore.getInstance().isDuplicateMsg(msgid)){
                PushLog.inst().log("PushUmengPushReceiver.dealWithNotificationMessage duplicate msg:"+msgid);
                return;
            }
            //监控观察数据服务端是否有针对该消息进行过滤，以免SDK针对该消息仍然使用tray通知
            if(!jsonObject.isNull("notification_ctrl")){
                int ctrl = jsonObject.getInt("notification_ctrl");
                // Worked cases: ctrl 2 with the app in the foreground is dispatched to the app
                // only; ctrl 2 in the background, any other value such as 1, or no ctrl all fall
                // through to the base handler.
                if(ctrl == 2){
                    //检查当前app的状态，如果不是后台状态，需要过滤掉
                    if(AppStateTracker.isAppOnBackground()==false){
                        NotificationDispatcher.dispatchNotification(context, "NotificationArrived", "Umeng", jsonObject);
                        PushLog.inst().log("PushUmengPushReceiver.dealWithNotificationMessage, notification_ctrl is 2 and app is runningForeground, filter the msg, msgid = " + msgid);
                    }else{
                        PushLog.inst().log("PushUmengPushReceiver.dealWithNotificationMessage, notification_ctrl is 2 but app is runningBackground, msgid = " + msgid);
                        super.dealWithNotificationMessage(context,uMessage);
                    }
                }else{
                    PushLog.inst().log("PushUmengPushReceiver.dealWithNotificationMessage, notification_ctrl is not 2, notification_ctrl = "+ctrl + ", msgid = " + msgid);
                    super.dealWithNotificationMessage(context,uMessage);
                }
            }else{
                PushLog.inst().log("PushUmengPushReceiver.dealWithNotificationMessage, has not notification_ctrl, msgid = "+msgid);
                super.dealWithNotificationMessage(context,uMessage);
            }

        }catch (Exception e){
            PushLog.inst().log("PushUmengPushReceiver.dealWithNotificationMessage unmarshall failed: " + StringUtil.exception2String(e));
        }
    }

    // 实现自定义的通知样式，需要集成UmengMessageHandler，覆盖getNotification方法。
    @Override
    public Notification getNotification(Context context, UMessage msg) {
        // Dispatches the raw custom string, whereas dealWithNotificationMessage passes the parsed
        // JSONObject.
        NotificationDispatcher.dispatchNotification(context, "NotificationArrived", "Umeng", msg.custom);
        return getNotificationInner(context,msg);
    }

    private String getNotificationChannelName(Context context) {

        PushAgent pushAgent = PushAgent.getInstance(context);
        String notificationChannelName = pushAgent.getNotificationChannelName();
        if (TextUtils.isEmpty(notificationChannelName)) {
            notificationChannelName = "Default";
        }

        return notificationChannelName;
    }

    private Notification getNotificationInner(Context context, UMessage msg){
        PushLog.inst().log("PushUmengPushReceiver,getNotificationInner");
        Notification.Builder builder = null;
        // Android 8.0 (API 26) needs a channel for a notification to show, so the channel is
        // created before the builder that names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getNotificationChannelName(context), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            //noinspection deprecation
            builder = new Notification.Builder(context);
        }

        // 创建富媒体通知
        if (!TextUtils.isEmpty(msg.expand_image) && Build.VERSION.SDK_INT >= 16) {
            Bitmap richPic = getExpandImage(context, msg);
            Notification.BigPictureStyle style = new Notification.BigPictureStyle().bigPicture(richPic);
            builder.setStyle(style);
        }

        int smallIconId = getSmallIconId(context, msg);
        Bitmap largeIcon = getLargeIcon(context, msg);
        // A negative id means neither the message nor the template config supplied an icon (see
        // getSmallIconId), so a fixed resource id is used instead.
        if (smallIconId < 0) {
            //默认图标
            smallIconId = 2131166713;
        }
        //API 17 起显示通知时间
        if (Build.VERSION.SDK_INT >= 17) {
            builder.setShowWhen(true);
        }
        // setAutoCancel removes the notification when the user taps it; the time shown is when the
        // notification was built, not when the message was sent.
        builder.setContentTitle(msg.title).setContentText(msg.text)
                .setSmallIcon(smallIconId)
                .setLargeIcon(largeIcon)
                .setTicker(msg.ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);


        return builder.getNotification();
    }
    @Override
    public int getSmallIconId(Context context, UMessage msg) {
        // The base handler's id is kept when it is non-negative; a negative result falls back to
        // the small icon configured in TemplateManager.
        int resId = super.getSmallIconId(context, msg);
        if (resId < 0){
            return TemplateManager.getInstance().getConfig().getSmallIconResourceId();
        }
        return resId;
    }
}
