/*
 * Runs as a started service that binds FetchOutlineMsgService and passes it the outline options,
 * the bound account and, when numeric, the app key as appid. Once connected, it gives the poller
 * its callback, through which fetched messages come back and are dispatched one by one through
 * NotificationDispatcher. A listener on TokenStore watches the bound account. When the account
 * changes while bound, the service unbinds and runs onStartCommand again so that a new poller gets
 * the new account.
 */
package com.yy.pushsvc.services.outline;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.OptionConfig;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.outline.aidl.IPushSvcInterface;
import com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback;
import com.yy.pushsvc.services.outline.aidl.PushUnreadMsg;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.AppStateTracker;

import org.json.JSONArray;

/**
 * The offline-message client YYPush starts: it binds the poller (FetchOutlineMsgService) with the push options
 * and the bound account, and hands each fetched message to the app as a push message. The poller reads its account
 * when it is bound, so a change of the bound account (a login after the start, a logout) binds a new poller.
 */
public class FetchOutlineMsgLocalService extends Service {
    /**
     * True from a successful bindService until the next unbind. onStartCommand does nothing while
     * it is set.
     */
    private boolean bound = false;
    /**
     * The account the current poller was bound with, compared against the store on each change.
     */
    private long account;

    private final SharedPreferences.OnSharedPreferenceChangeListener accountListener =
        new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Other keys, and writes that leave the account unchanged, are ignored. A login
                // from 0 to 1001 rebinds, and so does a logout back to 0.
                if (bound && "bind_account".equals(key) && TokenStore.getInstance().getBindAccount() != account) {
                    unbindService(connection);
                    bound = false;
                    // A null intent is enough because onStartCommand reads none of its arguments.
                    onStartCommand(null, 0, 0);
                }
            }
        };

    private final IPushUnreadCallback unreadCallback = new IPushUnreadCallback() {
        private final Binder binder = new Binder();

        @Override
        public boolean isActivityFrontGround() {
            return !AppStateTracker.isAppOnBackground();
        }

        @Override
        public void callback(PushUnreadMsg msg) {
            try {
                // An empty msgs string is read as an empty array. A null or non-array msgs throws
                // and is only logged.
                JSONArray msgs = new JSONArray(msg.msgs.isEmpty() ? "[]" : msg.msgs);
                for (int i = 0; i < msgs.length(); i++) {
                    // Each element is passed as its own JSON text, with the channel the poller
                    // named.
                    NotificationDispatcher.dispacthMsg(FetchOutlineMsgLocalService.this, msg.channel, msgs.get(i).toString());
                }
            } catch (Throwable t) {
                PushLog.inst().log("FetchOutlineMsgLocalService- bad msgs: " + msg.msgs);
            }
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // asInterface gives null for a binder from another process. The resulting
                // exception is caught and logged, and no messages then arrive.
                IPushSvcInterface.Stub.asInterface(service).setDispacthUnreadMsg(unreadCallback);
            } catch (Throwable t) {
                PushLog.inst().log("FetchOutlineMsgLocalService- connect failed: " + t);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!bound) {
            TokenStore.getInstance().registerListener(this, accountListener);
            account = TokenStore.getInstance().getBindAccount();
            OptionConfig options = AppInfo.instance().getOptConfig();
            Intent poller = new Intent(this, FetchOutlineMsgService.class)
                .putExtra("isEnable", options.optEnableOutline)
                .putExtra("isTestEvn", options.optTestModle)
                .putExtra("account", account);
            String appKey = AppRuntimeUtil.getAppKey(this);
            // Only an all-digit key is sent: "10086" becomes appid 10086, and any other key leaves
            // appid out.
            if (appKey.matches("\\d+")) {
                poller.putExtra("appid", Integer.parseInt(appKey));
            }
            // If binding fails, bound stays false and the next start command tries again.
            bound = bindService(poller, connection, BIND_AUTO_CREATE);
        }
        // The system may restart the service with a null intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (bound) {
            // The poller was bound with BIND_AUTO_CREATE, so unbinding lets the system stop it
            // once no other client is bound.
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
