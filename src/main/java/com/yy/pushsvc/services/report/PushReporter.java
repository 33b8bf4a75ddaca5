/*
 * Sends each event as one content map under the "yypush" act through HiidoSDK and writes the same
 * map to the push log. Each public method builds a fresh map for one event shape: success,
 * failure, bare event, single value, notification permission or offline fetch. report then adds
 * the event name and the app key.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.AppRuntimeUtil;

import java.util.HashMap;
import java.util.Map;

/** Reports the push SDK's events to Hiido, as "yypush" statistic contents. */
public class PushReporter {
    private static final PushReporter INSTANCE = new PushReporter();

    /**
     * Empty until init, so events sent earlier carry appkey "". Volatile, so a key set on one
     * thread is seen by reporters on others.
     */
    private volatile String appKey = "";

    public static PushReporter getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appKey = AppRuntimeUtil.getAppKey(context);
    }

    private void report(String event, Map<String, String> content) {
        // Written last, so these two keys replace any "event" or "appkey" already in the map.
        content.put("event", event);
        content.put("appkey", appKey);
        HiidoSDK.instance().reportStatisticContent("yypush", content);
        // Logged after sending, with the added keys included.
        PushLog.inst().log("PushReporter- " + content);
    }

    public void newReportSucEvtToHiido(long uid, String event, String token) {
        Map<String, String> m = new HashMap<>();
        // The uid goes as decimal text; 1001 becomes "1001".
        m.put("uid", String.valueOf(uid));
        m.put("token", token);
        m.put("result", "success");
        report(event, m);
    }

    public void newReportFailEvtToHiido(long uid, String event, String code, String msg, String eventId) {
        Map<String, String> m = new HashMap<>();
        m.put("uid", String.valueOf(uid));
        m.put("result", "fail");
        m.put("code", code);
        m.put("msg", msg);
        m.put("eventid", eventId);
        report(event, m);
    }

    public void reportRegisterEventToHiido(String event) {
        // The fresh map ends up with only event and appkey.
        report(event, new HashMap<String, String>());
    }

    public void reportEvent(String event, String value) {
        Map<String, String> m = new HashMap<>();
        m.put("value", value);
        report(event, m);
    }

    public void reportPermissionEventToHiido(String brand, boolean notificationOpen) {
        Map<String, String> m = new HashMap<>();
        m.put("brand", brand);
        m.put("notification", String.valueOf(notificationOpen));
        report("notificationPermission", m);
    }

    public void reportFetchOutlieMsgEventToHiido(String event, String appKey, Map<String, String> values) {
        // Copies the caller's values so the added keys leave the caller's map unchanged.
        // pushappkey is the argument and sits beside the appkey set at init.
        Map<String, String> m = new HashMap<>(values);
        m.put("pushappkey", appKey);
        report(event, m);
    }
}
