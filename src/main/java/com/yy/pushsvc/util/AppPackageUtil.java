/*
 * Decides for each vendor push channel whether this device can use it. It compares
 * Build.MANUFACTURER and Build.BRAND, ignoring case, with a list of maker names. Only the OPPO
 * check uses the Context: it also needs a non-empty OPUSH_APPKEY in the manifest meta-data.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.os.Build;

/** Which vendor push channel the device has: by its maker, and for OPPO also the app's HeyTap keys. */
public class AppPackageUtil {
    /**
     * Returns true on the first name that matches either field, e.g. brand "redmi" matches
     * "Redmi". An empty name list returns false.
     */
    private static boolean maker(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportXiaomi(Context context) {
        return maker("Xiaomi", "Redmi");
    }

    public static boolean isSupportHms(Context context) {
        return maker("HUAWEI", "HONOR");
    }

    public static boolean isSupportOpush(Context context) {
        return maker("OPPO", "realme", "OnePlus") && !StringUtil.isNullOrEmpty(AppRuntimeUtil.getOpushAppkey(context));
    }

    public static boolean isSupportMeizuPush(Context context) {
        return maker("Meizu");
    }

    public static boolean isSupportVivoPush(Context context) {
        return maker("vivo");
    }
}
