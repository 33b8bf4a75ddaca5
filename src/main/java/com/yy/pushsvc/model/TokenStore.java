/*
 * Keeps the push state in one private SharedPreferences file through a single, eagerly created
 * instance. That state is the yypush token id, each channel's token under "token_" plus the
 * channel name, the bound account, and a JSON array of show/click records waiting to be reported.
 * Until init or a Context-taking method has opened the file, getters give 0 or "" and setters drop
 * the write. addStatistic appends a record and then asks the thread pool to take every pending
 * record out through getUnReportedStasticsFromDb and hand it to the statistics reporter. Seen
 * message ids live only in memory.
 */
package com.yy.pushsvc.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.YYPushReportStatisticsHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The push tokens (the yypush token and each channel's), the bound account, the ids of the messages seen and
 * the show/click statistics not yet reported, kept in the app's preferences.
 */
public class TokenStore {
    private static final TokenStore INSTANCE = new TokenStore();
    private static final String PREFS = "yypush_token_store";
    /**
     * Cap on remembered message ids: the 201st distinct id evicts the oldest one.
     */
    private static final int MAX_MSG_IDS = 200;

    /**
     * Null until init, and every method checks it. Writes go through apply(), so later reads see a
     * value at once while the disk write happens in the background.
     */
    private SharedPreferences prefs;
    /**
     * Insertion-ordered, so its first element is the oldest id. Guarded by this object's lock and
     * lost when the process ends.
     */
    private final Set<Long> seenMsgIds = new LinkedHashSet<>();

    public static TokenStore getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the file once, from the application context. Later calls keep the first file whatever
     * context they pass.
     */
    public synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    /**
     * Lazily opens the file for the Context-taking methods. With a null context and no earlier
     * init it returns null, and the callers then skip their work.
     */
    private synchronized SharedPreferences prefs(Context context) {
        if (prefs == null && context != null) {
            init(context);
        }
        return prefs;
    }

    /** The bound account as a number, 0 when none is bound. */
    public synchronized long getBindAccount() {
        if (prefs == null) {
            return 0;
        }
        try {
            // A stored "" or a non-numeric account such as "abc" throws NumberFormatException and
            // reads as 0, the same as no account.
            return Long.parseLong(prefs.getString("bind_account", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized String getBindAccountString() {
        return prefs == null ? "" : prefs.getString("bind_account", "");
    }

    public synchronized void setBindAccount(String account) {
        if (prefs != null) {
            // A null account is stored as "", which getBindAccount reads as 0.
            prefs.edit().putString("bind_account", account == null ? "" : account).apply();
        }
    }

    /** Tells the listener of each change in the store (the preferences hold it weakly). */
    public void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Opens the file if needed. Without a context or an earlier init the listener is not
        // registered.
        SharedPreferences p = prefs(context);
        if (p != null) {
            p.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    /** The yypush token, "" before registration. */
    public synchronized String getTokenID() {
        return prefs == null ? "" : prefs.getString("token_id", "");
    }

    public synchronized void setTokenID(String token) {
        if (prefs != null) {
            prefs.edit().putString("token_id", token).apply();
        }
    }

    /** Stores the token a channel issued. */
    public void dispatchToken(Context context, String channel, String token) {
        SharedPreferences p = prefs(context);
        if (p != null) {
            // Keyed per channel, for example "token_yypush". The log line below is written even
            // when the file could not be opened and nothing was stored.
            p.edit().putString("token_" + channel, token).apply();
        }
        PushLog.inst().log("TokenStore- dispatchToken " + channel + ": " + token);
    }

    public String getToken(Context context, String channel) {
        SharedPreferences p = prefs(context);
        return p == null ? "" : p.getString("token_" + channel, "");
    }

    /** True when the message id was seen before; otherwise it is remembered. */
    public synchronized boolean isDuplicateMsg(long msgId) {
        // Set.add returns false for an id already present. The repeat does not move the id, so it
        // keeps its original age for eviction.
        if (!seenMsgIds.add(msgId)) {
            return true;
        }
        // With 201 ids after the add, the first in insertion order is removed, leaving 200.
        if (seenMsgIds.size() > MAX_MSG_IDS) {
            Long oldest = seenMsgIds.iterator().next();
            seenMsgIds.remove(oldest);
        }
        return false;
    }

    public void uploadNotificationShowReport(Context context, String channel, long pushId, long msgId,
                                             boolean isUnreadMsg) {
        // A show is recorded as state 3.
        addStatistic(context, channel, pushId, msgId, 3, isUnreadMsg);
    }

    /** Records a channel event (state 4 is a click) and reports what is pending. */
    public void uploadChannelReportStatistics(Context context, String channel, long pushId, long msgId,
                                              int state, boolean isUnreadMsg) {
        addStatistic(context, channel, pushId, msgId, state, isUnreadMsg);
    }

    private void addStatistic(final Context context, String channel, long pushId, long msgId, int state,
                              boolean isUnreadMsg) {
        SharedPreferences p = prefs(context);
        if (p == null) {
            return;
        }
        // The read, append and write run under this object's lock, the same lock
        // getUnReportedStasticsFromDb holds. So a record is not lost between another thread's read
        // and write or its take-out.
        synchronized (this) {
            try {
                // If the stored text is not a JSON array, the new record is not added and the
                // stored text stays as it is.
                JSONArray pending = new JSONArray(p.getString("statistics", "[]"));
                pending.put(new JSONObject().put("channel", channel).put("pushid", pushId).put("msgid", msgId)
                    .put("state", state).put("unread", isUnreadMsg).put("time", System.currentTimeMillis()));
                p.edit().putString("statistics", pending.toString()).apply();
            } catch (JSONException e) {
                PushLog.inst().log("TokenStore- addStatistic: " + e);
            }
        }
        // The report runs on a pool thread and takes every pending record, including ones added by
        // other calls. If another task took them first, this one gets null and reports nothing.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                JSONArray statics = getUnReportedStasticsFromDb(context);
                if (statics != null) {
                    YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context, statics);
                }
            }
        });
    }

    /** Takes the pending statistics out of the store: null when there are none. */
    public synchronized JSONArray getUnReportedStasticsFromDb(Context context) {
        SharedPreferences p = prefs(context);
        if (p == null) {
            return null;
        }
        try {
            JSONArray pending = new JSONArray(p.getString("statistics", "[]"));
            // The key is removed before the records are returned, so each record is handed out at
            // most once.
            p.edit().remove("statistics").apply();
            // An empty array gives null. Stored text that does not parse also gives null, and in
            // that case the text is left in the store.
            return pending.length() == 0 ? null : pending;
        } catch (JSONException e) {
            return null;
        }
    }
}
