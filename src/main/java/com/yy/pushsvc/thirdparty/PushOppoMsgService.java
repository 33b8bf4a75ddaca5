/*
 * Receives OPPO (HeyTap) push SDK messages of three kinds: app, SPT data and command. For each one
 * it first lets the SDK base service process the message, then writes its content to the Android
 * log; command messages also log the command code and parameters.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.util.Log;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.message.AppMessage;
import com.heytap.mcssdk.message.CommandMessage;
import com.heytap.mcssdk.message.SptDataMessage;

public class PushOppoMsgService extends PushService {
    private static final String TAG = "PushOppoMsgService";
    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        // Super runs before logging, so this override leaves the SDK's own handling unchanged.
        super.processMessage(context, appMessage);
        Log.e(TAG, "processMessage, AppMessage:" +  appMessage.getDescription());
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        Log.e(TAG, "processMessage, SptDataMessage:" + sptDataMessage.getContent());
    }

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        Log.e(TAG, "processMessage, CommandMessage:" +  commandMessage.getContent() + ", command:" + commandMessage.getCommand() + ",params = "+ commandMessage.getParams());
    }
}
