/*
 * Holds SDK-wide settings in static fields and mirrors some of them into SdkConfig and
 * DebugConfig. Both init methods store the context, call SdkConfig.getInstance and
 * AppUtils.isFirstLogin, and then write the app id and channel id to both SdkConfig and this
 * class. The setters write to different places: setLoggingEnabled updates DebugConfig and the
 * local copy, setDebug only touches DebugConfig, and setAppId only changes the local app id.
 */
package com.sdk.base.module.manager;

import android.content.Context;

import androidx.annotation.Keep;

import com.sdk.base.framework.utils.app.AppUtils;
import com.sdk.debug.DebugConfig;
import com.sdk.config.SdkConfig;

/**
 * Every member is static and the class is abstract, so it is used without an instance.
 */
public abstract class SDKManager {

    private static String appId="";

    private static String channelId;

    private static boolean enabled = true;

    private static String configName = "";

    private static boolean loggingEnabled = true;

    private static boolean trackingEnabled = true;

    public static Context context;


    /**
     * SDK初始化
     * @param context
     * @param appId
     */
    @Keep
    public static void init(Context context, String appId){
        SDKManager.context = context;
        // The returned instance is not kept; the call only runs for its effect with this context
        // before the ids are assigned.
        SdkConfig.getInstance(context);
        AppUtils.isFirstLogin(context);
        SdkConfig.appId = appId;
        SDKManager.appId = appId;
        // The single-id form clears any channel id left by an earlier two-argument init.
        SdkConfig.channelId = null;
        SDKManager.channelId = null;
    }

    /**
     * SDK初始化
     * @param context
     * @param channelId 渠道Id
     * @param appId 开发者后台Id
     */
    @Keep
    public static void init(Context context, String channelId, String appId){
        SDKManager.context = context;
        SdkConfig.getInstance(context);
        AppUtils.isFirstLogin(context);
        SdkConfig.appId = appId;
        SdkConfig.channelId = channelId;
        SDKManager.appId = appId;
        SDKManager.channelId = channelId;
    }
    /**
     * 是否开启日志
     * @param isDebug true 开启
     */
    @Keep
    public static void setDebug (boolean isDebug){
        DebugConfig.debug = isDebug;
    }
    public static boolean isLoggingEnabled() {
        // Returns the local copy; a value written straight to DebugConfig.loggingEnabled elsewhere
        // is not reflected here.
        return loggingEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public static String getConfigName() {
        return configName;
    }

    public static void setTrackingEnabled(boolean trackingEnabled) {
        SDKManager.trackingEnabled = trackingEnabled;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        // Only this class's field changes, so after this getAppId and SdkConfig.appId can differ.
        SDKManager.appId = appId;
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {
        DebugConfig.loggingEnabled = loggingEnabled;
        SDKManager.loggingEnabled = loggingEnabled;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static Context getContext() {
        return context;
    }
}
