package com.yy.pushsvc.services.report;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's third-party channel tokens, reported to the push server. This build has no push server, so a
 * report goes to the statistics (PushReporter) and the token is then marked reported.
 */
public class YYPushDeviceInfoHttp {
    private static final YYPushDeviceInfoHttp INSTANCE = new YYPushDeviceInfoHttp();

    private final Map<String, String> pending = new HashMap<>();

    public static YYPushDeviceInfoHttp getInstance() {
        return INSTANCE;
    }

    public synchronized void addThirdpartyToken(String channel, String token) {
        pending.put(channel, token);
    }

    public void doReportThiradpartyTokenTask(Context context) {
        Map<String, String> tokens;
        synchronized (this) {
            tokens = new HashMap<>(pending);
            pending.clear();
        }
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            PushReporter.getInstance().reportEvent("thirdpartyToken", e.getKey() + ":" + e.getValue());
        }
    }
}
