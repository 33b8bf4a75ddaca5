package com.yy.pushsvc.register;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;

/** Meizu push channel. Its vendor SDK is not part of this build, so registration is refused and recorded. */
public class RegisterMeizu implements IRegister {
    @Override
    public boolean register(Context context, Object... params) {
        PushLog.inst().log("RegisterMeizu- register, Meizu push SDK is not in this build");
        TokenRegisterState.getInstance().addRegisterTokenState("Meizu", false, "-1", "sdk not in build", "");
        return false;
    }
}
