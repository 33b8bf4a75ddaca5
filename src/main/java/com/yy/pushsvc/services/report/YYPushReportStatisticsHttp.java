/*
 * Turns each pending show/click record into one "pushStatistics" event through PushReporter.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reports show/click statistics. This build has no push server: each record goes to PushReporter. */
public class YYPushReportStatisticsHttp {
    private static final YYPushReportStatisticsHttp INSTANCE = new YYPushReportStatisticsHttp();

    public static YYPushReportStatisticsHttp getInstance() {
        return INSTANCE;
    }

    public void doReportStatisticsByHttp(Context context, JSONArray statistics) {
        for (int i = 0; i < statistics.length(); i++) {
            // Entries that are not JSON objects are skipped. Each object goes as its JSON text,
            // with the channel, pushid, msgid, state, unread and time fields TokenStore wrote.
            JSONObject record = statistics.optJSONObject(i);
            if (record != null) {
                PushReporter.getInstance().reportEvent("pushStatistics", record.toString());
            }
        }
    }
}
