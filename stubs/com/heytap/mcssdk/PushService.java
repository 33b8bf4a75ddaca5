// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk): the service the HeyTap push channel delivers messages
// to. No channel exists here, so nothing is delivered; subclasses override the handlers.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.u3c8f.u16d4;
import com.heytap.mcssdk.u3c8f.u3bd1;
import com.heytap.mcssdk.u3c8f.u3c8f;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, u3c8f appMessage) {}

    public void processMessage(Context context, u3bd1 sptDataMessage) {}

    public void processMessage(Context context, u16d4 commandMessage) {}
}
