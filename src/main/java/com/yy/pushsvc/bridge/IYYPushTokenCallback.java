package com.yy.pushsvc.bridge;

/** Receives the push token once a channel has registered, or the error code when it could not. */
public interface IYYPushTokenCallback {
    void onSuccess(String token);

    void onFailed(int errCode);
}
