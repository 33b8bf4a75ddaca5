/*
 * Upgrade fix-up run once per app version. fixed compares the current version with the one last
 * recorded and, if they differ, removes every token_ key from the token store and then records the
 * version, so later calls with that version return at once.
 */
package com.yy.pushsvc.adaptor;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;

/**
 * Fix-ups after an app upgrade: once per new app version the stored channel tokens are dropped, so every
 * channel's token is stored and reported again by its registration.
 */
public class FixHandleManager {
    private static FixHandleManager instance;

    private final Context context;

    private FixHandleManager(Context context) {
        // Holds the application context, so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized FixHandleManager getInstance(Context context) {
        if (instance == null) {
            instance = new FixHandleManager(context);
        }
        return instance;
    }

    public void fixed() {
        SharedPreferences prefs = context.getSharedPreferences("yypush_fix", Context.MODE_PRIVATE);
        String version = AppInfo.instance().getAppVersion();
        // A null version returns without recording anything, so the clean-up runs on a later call
        // once the version is known.
        if (version == null || version.equals(prefs.getString("fixed_version", null))) {
            return;
        }
        SharedPreferences tokens = context.getSharedPreferences("yypush_token_store", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokens.edit();
        for (String key : tokens.getAll().keySet()) {
            if (key.startsWith("token_")) {
                editor.remove(key);
            }
        }
        editor.apply();
        // The version is recorded only after the tokens are removed, so a stop between the two
        // steps leads to a rerun rather than a skipped clean-up.
        prefs.edit().putString("fixed_version", version).apply();
        PushLog.inst().log("FixHandleManager- fixed for version " + version);
    }
}
