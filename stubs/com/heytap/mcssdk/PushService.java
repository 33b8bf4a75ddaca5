// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk): the service the HeyTap push channel delivers messages
// to. No channel exists here, so nothing is delivered; subclasses override the handlers.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.message.AppMessage;
import com.heytap.mcssdk.message.CommandMessage;
import com.heytap.mcssdk.message.SptDataMessage;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, AppMessage appMessage) {}

    public void processMessage(Context context, SptDataMessage sptDataMessage) {}

    public void processMessage(Context context, CommandMessage commandMessage) {}
}
