package com.yy.pushsvc.services.outline;

/** Answer of an offline-message request: the HTTP code and the body, or an error code and message. */
public interface Callback {
    void onSuccess(int code, String body);

    void onFailed(int code, String msg);
}
