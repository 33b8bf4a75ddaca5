/*
 * Reacts to a connectivity broadcast by sending, on the push thread pool, the queued third-party
 * channel tokens and then the show/click records pending in TokenStore.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.services.report.YYPushReportStatisticsHttp;

import org.json.JSONArray;

/** When the network comes back, reports the tokens and statistics still pending. */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network not yet connected ends the call
        // without work.
        if (info == null || !info.isConnected()) {
            return;
        }
        // Both reports run off the broadcast thread, with the receiver's context captured for the
        // task.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                YYPushDeviceInfoHttp.getInstance().doReportThiradpartyTokenTask(context);
                // Takes the pending records out of the store. Null means none were pending or the
                // store had not been opened.
                JSONArray statics = TokenStore.getInstance().getUnReportedStasticsFromDb(context);
                if (statics != null) {
                    YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context, statics);
                }
            }
        });
    }
}
