/*
 * Reads and writes the push settings in the private SharedPreferences file "yypush_conf", which is
 * fetched from the given Context on each call. The setters use apply: the disk write happens in
 * the background, but later reads in this process already see the new value. An integer that was
 * never set reads as 0, and the domain reads as an empty string.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The push SDK's stored settings. */
public class PushSPHelper {
    private static final PushSPHelper INSTANCE = new PushSPHelper();
    private static final String PREFS = "yypush_conf";

    public static PushSPHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getConfUrlDomain(Context context) {
        return prefs(context).getString("conf_url_domain", "");
    }

    public void setConfPushExtReport(Context context, int enable) {
        prefs(context).edit().putInt("conf_push_ext_report", enable).apply();
    }

    public int getConfPushExtReport(Context context) {
        return prefs(context).getInt("conf_push_ext_report", 0);
    }

    /** 1 is the test environment, 0 the product one. */
    public void setConfPushEnv(Context context, int env) {
        prefs(context).edit().putInt("conf_push_env", env).apply();
    }

    public int getConfPushEnv(Context context) {
        return prefs(context).getInt("conf_push_env", 0);
    }
}
