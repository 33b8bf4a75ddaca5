package com.yy.pushsvc.services.outline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;

/**
 * The in-process offline-message fetcher YYPush starts. This build has no offline-message server, so a start
 * is reported and the service stops itself.
 */
public class FetchOutlineMsgLocalService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.inst().log("FetchOutlineMsgLocalService- no offline-message server in this build");
        PushReporter.getInstance().reportEvent("fetchOutlineMsg", "noServer");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
