/*
 * Answers offline-message requests synchronously on the caller's thread by passing the
 * environment's URL and the request parameters to PushServer.handle. One client exists per
 * environment, created on the first request for it. Each client refuses requests until init has
 * been called on it.
 */
package com.yy.pushsvc.services.outline;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.server.PushServer;

/**
 * The offline-message client (Cronet/QUIC in the SDK). This build sends nothing to the network: each request
 * goes in-process to the push server's replacement (PushServer) under its environment's placeholder host.
 */
public class CronetUtils {
    private static final String PRODUCT_URL = "https://outline-push.service.example" + PushServer.OUTLINE_PATH;
    private static final String TEST_URL = "https://outline-push-test.service.example" + PushServer.OUTLINE_PATH;

    private static CronetUtils product;
    private static CronetUtils test;

    /**
     * Fixed at creation; selects TEST_URL or PRODUCT_URL for every request.
     */
    private final boolean isTest;
    private boolean inited = false;

    private CronetUtils(boolean isTest) {
        this.isTest = isTest;
    }

    /**
     * Synchronized, so two threads asking for the same environment get the same client.
     */
    public static synchronized CronetUtils getsInstance(boolean isTest) {
        if (isTest) {
            if (test == null) test = new CronetUtils(true);
            return test;
        }
        if (product == null) product = new CronetUtils(false);
        return product;
    }

    public synchronized void init(Context context) {
        // Only marks the client ready; the context is not kept.
        inited = true;
    }

    public void getOutlineMsgFromNet(boolean useQuic, String params, Callback callback) {
        // A request before init fails with code -1 and never reaches PushServer.
        if (!inited) {
            callback.onFailed(-1, "client not initialised");
            return;
        }
        String url = isTest ? TEST_URL : PRODUCT_URL;
        PushLog.inst().log("CronetUtils- getOutlineMsgFromNet " + url);
        String body = PushServer.handle(url, params);
        // A null body is reported as 404. Any non-null body, even an empty one, counts as success
        // with 200.
        if (body == null) {
            callback.onFailed(404, "not found: " + url);
        } else {
            callback.onSuccess(200, body);
        }
    }
}
