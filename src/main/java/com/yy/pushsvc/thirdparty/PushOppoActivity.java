/*
 * Handles the tap on an OPPO push notification. On creation it prepares the file-log helper, the
 * reporter and the token store, then reads the msgid, pushid and payload string extras from the
 * launching intent. It packs them into a JSON object and hands it to NotificationDispatcher as a
 * "NotificationClicked" event from "OPPO", then finishes itself. The dispatch runs synchronously
 * through MyRunnable.run(), so finish() happens only after it returns. Any failure during creation
 * is logged and the activity still finishes.
 */
package com.yy.pushsvc.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.util.PushFileHelper;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONObject;

public class PushOppoActivity extends Activity
{
    private static final String TAG = "PushOppoActivity";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            Log.e(TAG, "onCreate()" );
            PushLog.inst().log("PushOppoActivity.onCreate");
            super.onCreate(savedInstanceState);

            // The helpers are initialised before the intent is read so the logging and the
            // dispatch below can use them; TokenStore and PushReporter get the application context
            // rather than this short-lived activity.
            PushFileHelper.instance().init(getBaseContext()).setLogConfig(AppInfo.instance().getLogConfig(getBaseContext()));
            PushReporter.getInstance().init(this.getApplicationContext());
            TokenStore.getInstance().init(this.getApplicationContext());

            PushLog.inst().log("PushOppoActivity.onCreate,TokenStore");

            Intent oppo_intent = getIntent();
            // Absent extras keep these defaults, so an intent with none of them dispatches msgid
            // 0, pushid 0 and an empty payload.
            long msgid = 0;
            String payload ="";
            long pushid =0;
            if(oppo_intent.hasExtra("msgid")){
                String msgstr = oppo_intent.getStringExtra("msgid");
                // The ids arrive as strings; a non-numeric value such as "12a" makes parseLong
                // throw, which the outer catch logs before finishing, so nothing is dispatched.
                msgid = Long.parseLong(msgstr);
            }
            if(oppo_intent.hasExtra("payload")){
                payload = oppo_intent.getStringExtra("payload");
            }
            if(oppo_intent.hasExtra("pushid")){
                String pushstr = oppo_intent.getStringExtra("pushid");
                pushid = Long.parseLong(pushstr);
            }
            PushLog.inst().log("PushOppoActivity.onCreate,PushThreadPool");
            // run() is called directly, not submitted to a pool, so the dispatch completes on this
            // thread before finish() is reached.
            new MyRunnable(getApplicationContext(),msgid,pushid,payload).run();
            PushLog.inst().log("PushOppoActivity.onCreate,PushThreadPool-end");
            finish();

        }
        catch (Throwable e)
        {
            Log.e(TAG, "onCreate(),erro="+e);
            PushLog.inst().log("PushOppoActivity.onCreate, erro:" + StringUtil.exception2String(e));
            finish();
        }

    }

    /**
     * Carries the three values read from the intent and, when run, dispatches them as one click
     * event; a null context skips the dispatch.
     */
    static class MyRunnable implements Runnable
    {
        Context context = null;
        long msgid =0;
        long pushid =0;
        String payload ="";

        public MyRunnable(Context context, long msgid,long pushid,String payload)
        {
            this.context =context;
            this.msgid =msgid;
            this.pushid =pushid;
            this.payload =payload;
        }

        @Override
        public void run() {
            handleOnCreate();
        }


        private void handleOnCreate()
        {
            try {
                Log.e(TAG, "handleOnCreate" );
                PushLog.inst().log("PushOppoActivity.onCreate:StartPushOppoActivity");
                sendMsg();
            } catch (Exception e) {
                PushLog.inst().log("PushOppoActivity.onCreate, exception:" + StringUtil.exception2String(e));
            }
        }
        /**
         * Puts msgid and pushid as numbers and payload as a string into the JSON object; errors
         * here are caught locally and never reach the catch in handleOnCreate.
         */
        private void sendMsg() {
            PushLog.inst().log("PushOppoActivity.sendMsg, msgid:" +  msgid+ ",pushid="+pushid+ ", payload:" +  payload);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msgid",msgid);
                jsonObject.put("pushid",pushid);
                jsonObject.put("payload",payload);
                if(context != null){
                    NotificationDispatcher.dispatchNotification(context, "NotificationClicked", "OPPO", jsonObject);
                }
            } catch (Throwable e) {
                PushLog.inst().log("PushOppoActivity.sendMsg, erro=" + e);
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onStart()
    {
        try
        {
            super.onStart();
            setVisible(true); // 需设置acitivity visible
            Log.e(TAG, "onStart()" );

        }
        catch (Throwable t)
        {
            Log.e(TAG, "onStart: erro= "+t);
        }
    }
    @Override
    protected void onResume()
    {
        try
        {
            super.onResume();
            Log.e(TAG, "onResume()" );
        }
        catch (Throwable t)
        {
            PushLog.inst().log("PushOppoActivity.onResume, exception:" + t);
        }
    }


}
