/*
 * Handles Umeng's registration outcome. On success the work moves onto the push thread pool, so
 * Umeng's calling thread does not wait for it. Inside that task the steps run in order: the
 * device-info report, the register state, TokenStore dispatch, then the app callback. On failure
 * only the code and message are recorded, on the calling thread, and no retry is started here.
 */
package com.yy.pushsvc.thirdparty;

import com.umeng.message.IUmengRegisterCallback;
import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;

/** Umeng's registration answer: the device token is stored, queued for the server and handed to the app. */
public class PushUmengRegisterCallBack implements IUmengRegisterCallback {
    @Override
    public void onSuccess(final String deviceToken) {
        // The token is captured as a final parameter, so the pooled task reads the value Umeng
        // passed even though it runs later.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                PushLog.inst().log("PushUmengRegisterCallBack.onSuccess, token:" + deviceToken);
                YYPushDeviceInfoHttp.getInstance().addThirdpartyToken("Umeng", deviceToken);
                TokenRegisterState.getInstance().addRegisterTokenState("Umeng", true, null, null, "");
                TokenStore.getInstance().dispatchToken(YYPush.getInstace().getContext(), "Umeng", deviceToken);
                IYYPushTokenCallback callback = YYPushCallBackManager.getInstance().getPushTokenCallBack();
                if (callback != null) {
                    // The app gets the token with its channel in front, e.g. token "abc" arrives
                    // as "umeng:abc". With no callback registered, the token is only stored and
                    // reported.
                    callback.onSuccess("umeng:" + deviceToken);
                }
            }
        });
    }

    @Override
    public void onFailure(final String code, final String msg) {
        PushLog.inst().log("PushUmengRegisterCallBack.onFailure, code:" + code + ", msg:" + msg);
        // The failure state carries Umeng's own code and message, while the success path passes
        // nulls in those places.
        TokenRegisterState.getInstance().addRegisterTokenState("Umeng", false, code, msg, "");
    }
}
