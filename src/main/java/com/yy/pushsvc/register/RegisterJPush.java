package com.yy.pushsvc.register;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;

/** JPush (JiGuang) push channel. Its vendor SDK is not part of this build, so registration is refused and recorded. */
public class RegisterJPush implements IRegister {
    @Override
    public boolean register(Context context, Object... params) {
        PushLog.inst().log("RegisterJPush- register, JPush (JiGuang) push SDK is not in this build");
        TokenRegisterState.getInstance().addRegisterTokenState("JiGuang", false, "-1", "sdk not in build", "");
        return false;
    }
}
