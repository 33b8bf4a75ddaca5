package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.util.Log;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.u3c8f.u16d4;
import com.heytap.mcssdk.u3c8f.u3bd1;
import com.heytap.mcssdk.u3c8f.u3c8f;

public class PushOppoMsgService extends PushService {
    private static final String TAG = "PushOppoMsgService";
    @Override
    public void processMessage(Context context, u3c8f appMessage) {
        // Each override calls super first so the SDK's own handling runs. This class only adds a
        // log line of the message fields.
        super.processMessage(context, appMessage);
        Log.e(TAG, "processMessage, AppMessage:" +  appMessage.㲏());
    }

    @Override
    public void processMessage(Context context, u3bd1 sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        Log.e(TAG, "processMessage, SptDataMessage:" + sptDataMessage.ә());
    }

    @Override
    public void processMessage(Context context, u16d4 commandMessage) {
        super.processMessage(context, commandMessage);
        Log.e(TAG, "processMessage, CommandMessage:" +  commandMessage.ә() + ", command:" + commandMessage.㲏() + ",params = "+ commandMessage.㔘());
    }
}
