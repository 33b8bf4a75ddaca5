package com.yy.pushsvc.register;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;

/** Xiaomi push channel. Its vendor SDK is not part of this build, so registration is refused and recorded. */
public class RegisterMipush implements IRegister {
    @Override
    public boolean register(Context context, Object... params) {
        PushLog.inst().log("RegisterMipush- register, Xiaomi push SDK is not in this build");
        TokenRegisterState.getInstance().addRegisterTokenState("Xiaomi", false, "-1", "sdk not in build", "");
        return false;
    }
}
