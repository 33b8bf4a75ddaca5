package com.yy.pushsvc.services.outline;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;

/**
 * The offline-message client (Cronet/QUIC in the SDK). This build has no offline-message server and sends
 * nothing to the network: every request fails with -1, so the poller backs off.
 */
public class CronetUtils {
    private static CronetUtils product;
    private static CronetUtils test;

    private final boolean isTest;
    private boolean inited = false;

    private CronetUtils(boolean isTest) {
        this.isTest = isTest;
    }

    public static synchronized CronetUtils getsInstance(boolean isTest) {
        if (isTest) {
            if (test == null) test = new CronetUtils(true);
            return test;
        }
        if (product == null) product = new CronetUtils(false);
        return product;
    }

    public synchronized void init(Context context) {
        inited = true;
    }

    public void getOutlineMsgFromNet(boolean useQuic, String params, Callback callback) {
        PushLog.inst().log("CronetUtils- getOutlineMsgFromNet test=" + isTest + " inited=" + inited + ": no server");
        callback.onFailed(-1, "no offline-message server in this build");
    }
}
