/*
 * One process-wide store for the four app callbacks. Each setter replaces the old value, and each
 * getter returns null until its setter is called, which is why NotificationDispatcher checks for
 * null.
 */
package com.yy.pushsvc.bridge;

import com.yy.pushsvc.template.TemplateManager;

/** Holds the callbacks the app gave YYPush, for the channels and dispatchers to reach. */
public class YYPushCallBackManager {
    private static final YYPushCallBackManager INSTANCE = new YYPushCallBackManager();

    /**
     * Volatile with no locking: a callback set on one thread is seen by threads that read later,
     * and the last set wins.
     */
    private volatile IPreMsgAdapter preMsgAdapter;
    private volatile TemplateManager templateManager;
    private volatile IPushCallback pushCallback;
    private volatile IYYPushTokenCallback pushTokenCallBack;

    public static YYPushCallBackManager getInstance() {
        return INSTANCE;
    }

    public void setPreMsgAdapter(IPreMsgAdapter adapter) {
        preMsgAdapter = adapter;
    }

    public IPreMsgAdapter getPreMsgAdapter() {
        return preMsgAdapter;
    }

    public void setTemplateManager(TemplateManager manager) {
        templateManager = manager;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setPushCallback(IPushCallback callback) {
        pushCallback = callback;
    }

    public IPushCallback getPushCallback() {
        return pushCallback;
    }

    public void setPushTokenCallBack(IYYPushTokenCallback callback) {
        pushTokenCallBack = callback;
    }

    public IYYPushTokenCallback getPushTokenCallBack() {
        return pushTokenCallBack;
    }
}
