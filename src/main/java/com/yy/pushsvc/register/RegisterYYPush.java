/*
 * Derives the yypush token locally, with no network call. It then publishes the token to
 * TokenStore, the registration state and the app's token callback.
 */
package com.yy.pushsvc.register;

import android.content.Context;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.util.AppRuntimeUtil;

import java.security.MessageDigest;

/**
 * The YY push channel: its token is computed from the push app key and the Hiido device id (the same for the
 * same app and device), stored as the token id and handed to the token callback.
 */
public class RegisterYYPush implements IRegister {
    @Override
    public boolean register(Context context, Object... params) {
        try {
            // The seed joins the app key and the device id with "|", so the same pair always gives
            // the same token.
            String seed = AppRuntimeUtil.getAppKey(context) + "|" + DeviceProxy.getHdid(context);
            StringBuilder token = new StringBuilder();
            // SHA-256 gives 32 bytes, each written as two lowercase hex digits, so the token is 64
            // characters. For example, byte 10 becomes "0a" and byte -1 becomes "ff".
            for (byte b : MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"))) {
                token.append(String.format("%02x", b));
            }
            // init comes first because setTokenID drops the write while the store is not open.
            TokenStore.getInstance().init(context);
            TokenStore.getInstance().setTokenID(token.toString());
            // Also stored as the channel token under "token_yypush".
            TokenStore.getInstance().dispatchToken(context, "yypush", token.toString());
            TokenRegisterState.getInstance().addRegisterTokenState("yypush", true, null, null, "");
            IYYPushTokenCallback callback = YYPushCallBackManager.getInstance().getPushTokenCallBack();
            if (callback != null) {
                callback.onSuccess(token.toString());
            }
            return true;
        } catch (Throwable e) {
            PushLog.inst().log("RegisterYYPush- register failed: " + e);
            TokenRegisterState.getInstance().addRegisterTokenState("yypush", false, "-1", String.valueOf(e), "");
            IYYPushTokenCallback callback = YYPushCallBackManager.getInstance().getPushTokenCallBack();
            if (callback != null) {
                callback.onFailed(-1);
            }
            return false;
        }
    }
}
