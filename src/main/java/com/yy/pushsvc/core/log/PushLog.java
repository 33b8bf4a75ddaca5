package com.yy.pushsvc.core.log;

import android.content.Context;
import android.util.Log;

import com.yy.pushsvc.util.PushFileHelper;

/** The push SDK's log: to the app's handler when one is set, else to the log file (and logcat if configured). */
public class PushLog {
    private static final PushLog INSTANCE = new PushLog();

    private volatile ILogHandler handler;

    public static PushLog inst() {
        return INSTANCE;
    }

    public void init(Context context, ILogHandler logHandler) {
        handler = logHandler;
    }

    public void log(String msg) {
        ILogHandler h = handler;
        if (h != null) {
            h.log(msg);
            return;
        }
        PushFileHelper file = PushFileHelper.instance();
        LogConfig config = file.getLogConfig();
        if (config == null || config.printLogcat) {
            Log.i("YYPush", msg);
        }
        file.write(msg);
    }
}
