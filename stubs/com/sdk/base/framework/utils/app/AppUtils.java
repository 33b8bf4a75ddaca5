// Stand-in for the com.sdk SDK's app utilities: whether this is the first start of the SDK on this device
// (a flag kept in the SDK's own preferences, set by the first call).
package com.sdk.base.framework.utils.app;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUtils {
    public static boolean isFirstLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sdk_base", Context.MODE_PRIVATE);
        boolean first = !prefs.getBoolean("logged_in", false);
        if (first) prefs.edit().putBoolean("logged_in", true).apply();
        return first;
    }
}
