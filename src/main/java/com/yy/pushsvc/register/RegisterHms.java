package com.yy.pushsvc.register;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;

/** HMS push channel. Its vendor SDK is not part of this build, so registration is refused and recorded. */
public class RegisterHms implements IRegister {
    @Override
    public boolean register(Context context, Object... params) {
        PushLog.inst().log("RegisterHms- register, HMS push SDK is not in this build");
        TokenRegisterState.getInstance().addRegisterTokenState("HUAWEI", false, "-1", "sdk not in build", "");
        return false;
    }
}
