package com.yy.pushsvc.util;

import android.os.Build;

public class RomUtils {
    /** Maker, model, ROM build and Android release, e.g. "Xiaomi/MI 8/V12.0.1/10". */
    public static String getRomInfo() {
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.DISPLAY + "/" + Build.VERSION.RELEASE;
    }
}
