package com.yy.pushsvc.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtil {
    /** Whether the user allows this app's notifications. */
    public static boolean isPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
