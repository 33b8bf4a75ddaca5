package com.yy.pushsvc.core.log;

import android.content.Context;
import android.util.Log;

/** Writes the push log to logcat, under the given tag ("YYPush" when null). */
public class LogcatHandler implements ILogHandler {
    private final String tag;

    public LogcatHandler(Context context, String tag) {
        this.tag = tag == null ? "YYPush" : tag;
    }

    @Override
    public void log(String msg) {
        Log.i(tag, msg);
    }
}
