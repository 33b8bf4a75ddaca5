/*
 * Receives OPPO SDK callbacks; only registration does real work, while the unregister, push-time
 * and status callbacks just log their codes. A successful registration (response code 0) publishes
 * the registration ID as the OPPO third-party token: to the device-info uploader, the token-state
 * record, the TokenStore dispatcher and, when one is set, the app's token callback. A failed
 * registration records the failure state. Both paths run on PushThreadPool rather than on the
 * thread the SDK calls back on.
 */
package com.yy.pushsvc.thirdparty;

import com.heytap.mcssdk.callback.PushCallback;
import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;

public class PushOppoRegisterCallBack extends PushCallback {
    private static final String TAG = "PushOppoRegisterCallBac";

    @Override
    public void onRegister(int responseCode, String registerID) {
        if (responseCode == 0) {
            // On success registerID is the token; for example "abc" is passed as-is to the
            // uploader and TokenStore, while the app callback receives "oppo:abc".
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    YYPushDeviceInfoHttp.getInstance().addThirdpartyToken("OPPO",registerID);
                    String oppo_token_str = "oppo:"+registerID;
                    PushLog.inst().log("PushOppoRegisterCallBac.onRegister success, oppo registerId:" + registerID);
                    TokenRegisterState.getInstance().addRegisterTokenState("OPPO", true,null,null,"700");
                    TokenStore.getInstance().dispatchToken(YYPush.getInstace().getContext(),"OPPO",registerID);
                    //回调App层的OPPO token
                    if ( YYPushCallBackManager.getInstance().getPushTokenCallBack()!=null) {
                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(oppo_token_str);
                        PushLog.inst().log("PushOppoRegisterCallBac.onRegister, call IYYPushTokenCallback.onSuccess, token = "+ oppo_token_str);
                        PushReporter.getInstance().newReportSucEvtToHiido(0L,"OppoCallbackEvt","");
                    }else{
                        // With no app callback set, the token is still dispatched internally, but
                        // the app is not told and a failed OppoCallbackEvt is reported.
                        PushReporter.getInstance().newReportFailEvtToHiido(0L,"OppoCallbackEvt","","", "");
                        PushLog.inst().log("PushOppoRegisterCallBack.onToken, IYYPushTokenCallback is null");
                    }
                }
            });
        } else {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    // On failure the second argument carries the SDK's message, not an ID, and is
                    // stored together with the response code as a string.
                    PushLog.inst().log("PushOppoRegisterCallBac.onRegister fail, oppo code:" + responseCode + ", msg = " + registerID);
                    TokenRegisterState.getInstance().addRegisterTokenState("OPPO", false,String.valueOf(responseCode),registerID,"710");
                }
            });
        }
    }

    @Override
    public void onUnRegister(int responseCode) {

        PushLog.inst().log("PushOppoRegisterCallBac- onUnRegister: code=" + responseCode);
    }

    @Override
    public void onSetPushTime(int responseCode, String pushTime) {

        PushLog.inst().log("PushOppoRegisterCallBac- onSetPushTime: code=" + responseCode);
    }

    @Override
    public void onGetPushStatus(final int responseCode, int status) {

        PushLog.inst().log("PushOppoRegisterCallBac- Push状态: code=" + responseCode + ",status=" + status);
    }

    @Override
    public void onGetNotificationStatus(final int responseCode, int status) {


        PushLog.inst().log("PushOppoRegisterCallBac- 通知状态: code=" + responseCode + ",status=" + status);
    }
}
