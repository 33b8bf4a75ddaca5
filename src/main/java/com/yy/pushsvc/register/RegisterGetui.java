package com.yy.pushsvc.register;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;

/** GeTui push channel. Its vendor SDK is not part of this build, so registration is refused and recorded. */
public class RegisterGetui implements IRegister {
    @Override
    public boolean register(Context context, Object... params) {
        PushLog.inst().log("RegisterGetui- register, GeTui push SDK is not in this build");
        TokenRegisterState.getInstance().addRegisterTokenState("GeTui", false, "-1", "sdk not in build", "");
        return false;
    }
}
