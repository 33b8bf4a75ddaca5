/*
 * Reads app facts from the package manager and the process list, and caches two of them in static
 * state. The manifest meta-data map is filled by getMetaDataParmas and read by every key getter
 * through meta. The current process name is resolved once by getCurrentProcessName and reused by
 * the three process checks. Both caches fill under the class lock, and failures do not throw: a
 * missing version or key comes back as an empty string.
 */
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/** App facts the push SDK needs: version, process and the push keys from the manifest's meta-data. */
public class AppRuntimeUtil {
    /**
     * Refilled only while it is empty. If the manifest has no meta-data, every call goes back to
     * the package manager.
     */
    private static final Map<String, String> metaData = new HashMap<>();
    private static String processName;

    public static String getAppVersion(Context context) {
        try {
            // Any failure, such as the package not being found, is caught and turned into an empty
            // string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    /** Reads the manifest's meta-data into the cache the getters below use. */
    public static synchronized Map<String, String> getMetaDataParmas(Context context) {
        // Callers get this cached map itself, not a copy, so every getter sees the same entries.
        if (metaData.isEmpty()) {
            try {
                ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        // Each value is stored in its string form, e.g. an integer 12345 becomes
                        // "12345". A null value is stored as an empty string.
                        metaData.put(key, value == null ? "" : String.valueOf(value));
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return metaData;
    }

    private static String meta(Context context, String key) {
        String value = getMetaDataParmas(context).get(key);
        // An absent key also gives an empty string, which is why callers such as AppPackageUtil
        // test it with isNullOrEmpty.
        return value == null ? "" : value;
    }

    public static String getAppKey(Context context) {
        return meta(context, "PUSH_APPID");
    }

    public static String getPushEfoxAppId(Context context) {
        return meta(context, "PUSH_EFOX_APPID");
    }

    public static String getUmengAppKey(Context context) {
        return meta(context, "UMENG_APPKEY");
    }

    public static String getUmengScret(Context context) {
        return meta(context, "UMENG_MESSAGE_SECRET");
    }

    public static String getOpushAppkey(Context context) {
        return meta(context, "OPUSH_APPKEY");
    }

    public static String getOpushAppSecret(Context context) {
        return meta(context, "OPUSH_APPSECRET");
    }

    public static synchronized String getCurrentProcessName(Context context) {
        // Once a name has been resolved, later calls return it without another lookup.
        if (processName != null) {
            return processName;
        }
        // From API 28 on, the name comes straight from Application.getProcessName. Older releases
        // search the running app processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                // The loop does not stop at a match, so the last entry with this pid wins.
                for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        // When the lookup fails, the package name is used instead. That is the main process's
        // name, so a failed lookup makes isMainProcess return true.
        if (processName == null || processName.isEmpty()) {
            processName = context.getPackageName();
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    public static boolean isChannelServiceProcess(Context context) {
        // A secondary process is named after the package plus a suffix, e.g. "com.app:channel", so
        // only the suffix is tested.
        return getCurrentProcessName(context).endsWith(":channel");
    }

    /** GeTui's push service runs in the ":pushservice" process. */
    public static boolean isGtServiceProcess(Context context) {
        return getCurrentProcessName(context).endsWith(":pushservice");
    }
}
