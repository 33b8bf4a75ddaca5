package com.yy.pushsvc.register;

import android.content.Context;

/** One push channel's registration. Returns whether it was requested. */
public interface IRegister {
    boolean register(Context context, Object... params);
}
