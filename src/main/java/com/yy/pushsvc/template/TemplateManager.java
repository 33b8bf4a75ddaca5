/*
 * Holds the context, the icon configuration and the badge count in a single shared instance.
 * dealWithCustomImMsg parses a message and dispatches its arrival. When the app is in the
 * background, or optInnerOnShow is set, it also posts a notification on one fixed channel whose
 * tap opens the launch activity with the message as the "payload" extra. The badge count is only a
 * number kept in memory.
 */
package com.yy.pushsvc.template;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.constant.YYPushConsts;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.util.AppStateTracker;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/** Builds notifications from template messages ({"title","content",...}) and keeps the badge count. */
public class TemplateManager {
    private static final TemplateManager INSTANCE = new TemplateManager();
    private static final String CHANNEL_ID = "yypush_template";

    /**
     * Null until init, and dealWithCustomImMsg drops every message while it is null.
     */
    private Context context;
    /**
     * Starts with both icons at 0, so the app's icon is used and no large icon is set.
     */
    private TemplateConfig config = new TemplateConfig();
    private int badgeCount = 0;
    /**
     * Seeded from the clock cut to 32 bits, then incremented for each notification that has no
     * reportId.
     */
    private final AtomicInteger notifyIdSeq = new AtomicInteger((int) System.currentTimeMillis());

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String efoxAppId) {
        // Keeps only the application context, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    public synchronized void setConfig(TemplateConfig config) {
        // A null config is ignored and the previous one is kept.
        if (config != null) {
            this.config = config;
        }
    }

    public synchronized TemplateConfig getConfig() {
        return config;
    }

    /**
     * Shows the template message as a notification; tapping it opens the app. In the foreground, unless
     * optInnerOnShow, only the arrival is dispatched.
     */
    public void dealWithCustomImMsg(String json, long reportId, String tokenId, int signal, int push) {
        // Read once, so a concurrent init does not change the context mid-call.
        Context ctx = context;
        if (ctx == null || json == null) {
            PushLog.inst().log("TemplateManager- dealWithCustomImMsg before init, dropped");
            return;
        }
        try {
            JSONObject msg = new JSONObject(json);
            // A msgid already in the message wins; a nonzero reportId is added only when there is
            // none.
            if (!msg.has("msgid") && reportId != 0) {
                msg.put("msgid", reportId);
            }
            // The arrival is dispatched before the foreground check, so it is reported even when
            // no notification is shown.
            NotificationDispatcher.dispatchNotification(ctx, YYPushConsts.NOTIFICATION_ARRIVED, "yypush", msg);
            // In the foreground without optInnerOnShow nothing is posted; in the background a
            // notification is attempted.
            if (!AppStateTracker.isAppOnBackground() && !AppInfo.instance().getOptConfig().optInnerOnShow) {
                return;
            }
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from API 26 on. Creating the same id again still leaves one channel.
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            }
            int smallIcon = config.getSmallIconResourceId() != 0 ? config.getSmallIconResourceId()
                : ctx.getApplicationInfo().icon;
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            // A nonzero reportId becomes the id, cut to its low 32 bits, so a later message with
            // the same reportId replaces the earlier notification. Otherwise the next sequence
            // number is used.
            int notifyId = reportId != 0 ? (int) reportId : notifyIdSeq.incrementAndGet();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(msg.optString("title"))
                .setContentText(msg.optString("content"))
                .setAutoCancel(true);
            if (config.getLargeIconResourceId() != 0) {
                builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), config.getLargeIconResourceId()));
            }
            // Without a launch intent the notification has no tap action.
            if (launch != null) {
                launch.putExtra("payload", msg.toString());
                // The notification id is also the request code, so each notification keeps its own
                // PendingIntent and payload. FLAG_UPDATE_CURRENT refreshes the payload when an id
                // is reused.
                builder.setContentIntent(PendingIntent.getActivity(ctx, notifyId, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(notifyId, builder.build());
        } catch (Throwable e) {
            PushLog.inst().log("TemplateManager- dealWithCustomImMsg failed: " + e);
        }
    }

    public synchronized int addBadgeCount(int count) {
        badgeCount += count;
        return badgeCount;
    }

    public synchronized int reduceBadgeCount(int count) {
        // Floors at 0: a count of 3 reduced by 5 gives 0.
        badgeCount = Math.max(0, badgeCount - count);
        return badgeCount;
    }

    public synchronized int clearBadgeCount() {
        badgeCount = 0;
        return badgeCount;
    }

    public synchronized int getBadgeCount() {
        return badgeCount;
    }
}
