// Stand-in for the com.sdk SDK's settings: the app and channel ids SDKManager.init stores.
package com.sdk.config;

import android.content.Context;

public class SdkConfig {
    public static String appId;
    public static String channelId;
    private static SdkConfig instance;

    public static synchronized SdkConfig getInstance(Context context) {
        if (instance == null) instance = new SdkConfig();
        return instance;
    }
}
