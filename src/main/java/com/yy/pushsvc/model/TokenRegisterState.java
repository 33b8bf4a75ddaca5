/*
 * Keeps one answer per channel, each new answer replacing the last, and reports every answer at
 * once as a success or failure event. doStateCheck only reads the records: it reports each channel
 * in the given set that has not answered, and reports it again on every call until it does. Every
 * method locks the instance.
 */
package com.yy.pushsvc.model;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** What each channel answered to its registration; doStateCheck reports the channels that have not answered. */
public class TokenRegisterState {
    private static final TokenRegisterState INSTANCE = new TokenRegisterState();

    private final Map<String, Boolean> states = new HashMap<>();

    public static TokenRegisterState getInstance() {
        return INSTANCE;
    }

    public synchronized void addRegisterTokenState(String channel, boolean success, String errCode,
                                                   String errMsg, String eventId) {
        states.put(channel, success);
        if (success) {
            PushReporter.getInstance().newReportSucEvtToHiido(TokenStore.getInstance().getBindAccount(),
                "RegisterToken" + channel, TokenStore.getInstance().getTokenID());
        } else {
            PushReporter.getInstance().newReportFailEvtToHiido(TokenStore.getInstance().getBindAccount(),
                "RegisterToken" + channel, errCode, errMsg, eventId);
        }
    }

    public synchronized Boolean getState(String channel) {
        // Returns null for a channel that has not answered, which is distinct from false for one
        // that failed.
        return states.get(channel);
    }

    public synchronized void doStateCheck(Set<String> registers) {
        for (String channel : registers) {
            if (!states.containsKey(channel)) {
                PushLog.inst().log("TokenRegisterState- no answer yet from " + channel);
                PushReporter.getInstance().reportEvent("register_pending", channel);
            }
        }
    }
}
