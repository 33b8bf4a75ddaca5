// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk): the push client
// (getInstance() is the shared instance). There is no HeyTap push service: register() keeps the app key and
// secret it was given and answers on the main thread with code 0 and a register id computed from the app key and
// the device's ANDROID_ID (the same for the same app and device); an empty key or secret answers -1.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.mcssdk.callback.PushCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private String appKey;
    private String appSecret;
    private String registerID;

    public static PushClient getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            main.post(() -> callback.onRegister(-1, "app key or secret missing"));
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        registerID = digest(appKey + "|" + androidId + "|" + context.getPackageName());
        final String id = registerID;
        main.post(() -> callback.onRegister(0, id));
    }

    public synchronized String getRegisterID() {
        return registerID;
    }

    private static String digest(String seed) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
