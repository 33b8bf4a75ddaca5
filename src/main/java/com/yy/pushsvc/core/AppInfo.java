package com.yy.pushsvc.core;

import android.content.Context;

import com.yy.pushsvc.core.constant.YYPushConsts;
import com.yy.pushsvc.core.log.LogConfig;

import java.io.File;

/** The push SDK's process-wide settings: region, app version, log and option configs. */
public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    /** Domain of the push config server, as stored by PushSPHelper. */
    public static volatile String httpsDNS = "";
    private static volatile boolean abroad = false;

    private volatile String appVersion = "";
    private volatile LogConfig logConfig;
    private volatile OptionConfig optConfig = new OptionConfig.Builder().build();

    public static AppInfo instance() {
        return INSTANCE;
    }

    public static void setAbroad(boolean isAbroad) {
        abroad = isAbroad;
    }

    public static boolean isAbroad() {
        return abroad;
    }

    public static String getYYPushVersion() {
        return "4.0.66";
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /** The set config, else logs under the cache dir, file only. */
    public LogConfig getLogConfig(Context context) {
        if (logConfig == null) {
            logConfig = new LogConfig(context.getCacheDir().getAbsolutePath() + File.separator
                + YYPushConsts.getPushIdentification(), false, false);
        }
        return logConfig;
    }

    public void setLogConfig(LogConfig config) {
        logConfig = config;
    }

    public OptionConfig getOptConfig() {
        return optConfig;
    }

    public void setOptConfig(OptionConfig config) {
        optConfig = config;
    }
}
