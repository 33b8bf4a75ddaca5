package com.yy.pushsvc.services.outline;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.outline.aidl.IPushSvcInterface;
import com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback;
import com.yy.pushsvc.services.outline.aidl.PushUnreadMsg;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushFileHelper;
import com.yy.pushsvc.util.PushSPHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Polls for offline messages on its own thread and hands each result to the client callback set
 * through the binder.
 */
public class FetchOutlineMsgService extends Service {

    private static final String TAG = "FetchOutlineMsgService";

    boolean isTestEvn = false;

    boolean isEnable = false;
    boolean isStart = false;

    int appid;
    long account;

    static final long FIRST_EXEC_DELAY_TIME = 5 * 60 * 1000L;//5分钟 第一次延时
    /**
     * Static, so the current delay is shared by all instances of this service.
     */
    static long lastDelaySec = 15;//上次延时时间, 单位：秒

    IPushUnreadCallback fetchCallback;

    IPushSvcInterface.Stub iPushSvcInterface = new IPushSvcInterface.Stub() {
        @Override
        public void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException {
            fetchCallback = callback;
        }
    };

    final HandlerThread handlerThread = new HandlerThread("fetch_outline_msg_thread");
    final LoopRunner loopRunner ;

    /**
     * The handler thread starts when the object is built, before onCreate.
     */
    public FetchOutlineMsgService(){
        handlerThread.start();
        loopRunner = new LoopRunner(handlerThread, new Runnable() {
            @Override
            public void run() {
                PushLog.inst().log(TAG+" LoopRunner run");
                runnerBody();
            }
        });
    }

    /**
     * Each bind reapplies the intent extras and may start polling.
     */
    @Override
    public IBinder onBind(Intent intent) {
        startCommand(intent);
        return iPushSvcInterface;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppInfo.httpsDNS = PushSPHelper.getInstance().getConfUrlDomain(this);
        PushLog.inst().log(TAG + ".onCreate()");
        AppInfo.instance().setAppVersion(AppRuntimeUtil.getAppVersion(getBaseContext()));
        initPushFileHelper();

    }

    private void initPushFileHelper() {
        try {
            PushFileHelper.instance().init(getBaseContext())
                    .setLogConfig(AppInfo.instance().getLogConfig(getBaseContext()));
            PushLog.inst().log(TAG + "- initLog>>>>>>.");
        } catch (Throwable t) {
            PushLog.inst().log(TAG + "- initPushFileHelper: ");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(isEnable){
            loopRunner.onStop();
        }
        handlerThread.quit();
        PushLog.inst().log(TAG+".onDestroy()");
    }

    private void startCommand(Intent intent) {
        //获取轮询开关
        if (intent != null && intent.hasExtra("isEnable")) {
            isEnable = intent.getBooleanExtra("isEnable", false);
            isTestEvn = intent.getBooleanExtra("isTestEvn", false);
            appid = intent.getIntExtra("appid", 1);
            account = intent.getLongExtra("account", 0);

        }
        PushLog.inst().log(TAG + ".isEnableFetchOutlineMsg=" + isEnable + ",isTestEvn=" + isTestEvn + "，appid=" + appid);

        if(isEnable && !isStart){

            // The Cronet client is initialised on a pool thread; the loop starts only after that
            // returns, with its first run 5 minutes (300000 ms) later.
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    Log.i("FetchOutlineMsgService=", "start time= " + System.currentTimeMillis());
                    CronetUtils.getsInstance(isTestEvn).init(getBaseContext());
                    Log.i("FetchOutlineMsgService=", "end time= " + System.currentTimeMillis());
                    isStart = true;
                    loopRunner.onStart(FIRST_EXEC_DELAY_TIME);
                }
            });

        }
    }

    /**
     * Synchronized so that two runs never build parameters or issue requests at the same time.
     */
    private synchronized void runnerBody() {
        try {
            String reqParams = requestParams(lastDelaySec);
            PushLog.inst().log(TAG+" runnerBody reqParams: " + reqParams);
            CronetUtils.getsInstance(isTestEvn).getOutlineMsgFromNet(true, reqParams, new Callback() {
                @Override
                public void onSuccess(int i, String s) {
                    try{
                        PushLog.inst().log(TAG+" runnerBody parseJson: "+ s);
                        Log.i(TAG,"runnerBody parseJson: "+ s);
                        // If "data" is missing, the next line throws, and the finally block
                        // reschedules with the previous delay.
                        JSONObject dataObj = new JSONObject(s).optJSONObject("data");

                        // The server sets the next delay, which is 15 seconds when "delaySec" is
                        // absent.
                        lastDelaySec = dataObj.optLong("delaySec", 15);
                        String msgs = dataObj.optString("msgs", "");
                        if (fetchCallback != null && fetchCallback.asBinder().isBinderAlive()) {
                            fetchCallback.callback(new PushUnreadMsg("quic",msgs));
                        }
                    }catch (Throwable t){
                        PushLog.inst().log(TAG+",runnerBody parseJson failed!!"+s);
                    }finally {
                        // Runs on success and on a parse failure, so polling keeps going.
                        loopRunner.onUpdate(lastDelaySec);
                    }
                }

                @Override
                public void onFailed(int i, String s) {
                    PushLog.inst().log(TAG+",runnerBody request failed!! code="+i+",msg="+s);
                    //渐进 5min
                    lastDelaySec = Math.min(2 * lastDelaySec, 5 * 60);
                    loopRunner.onUpdate(lastDelaySec);

                }
            });

        } catch (Throwable t) {
            PushLog.inst().log(TAG+" runnerBody "+Log.getStackTraceString(t));
        }
    }

    private boolean queryFrontGround() {
        IPushUnreadCallback callback = fetchCallback;
        try {
            return callback != null && callback.isActivityFrontGround();
        } catch (RemoteException e) {
            PushLog.inst().log(TAG + " queryFrontGround failed " + e);
            return false;
        }
    }

    /**
     * build request params
     *
     * @return string
     */
    private String requestParams(final long lastDelaySec) {
        StringBuilder paramString = new StringBuilder();
        try {
            // With no client callback, the request reports background ("0").
            final boolean isFrontGround = queryFrontGround();
            Map<String, String> paramsMap = new HashMap<String, String>() {
                {
                    put("deviceId", DeviceProxy.getHdid(getBaseContext()));
                    put("appid", appid + "");
                    // Holds the current time in milliseconds, not the time of the previous pull.
                    put("lastPullSec",System.currentTimeMillis() + "");
                    put("lastDelaySec",lastDelaySec + "");
                    put("isFrontGround", isFrontGround ? "1" : "0");
                    put("ver", AppInfo.getYYPushVersion()+"");
                    put("extJson","");
                    put("uid",account+"");

                }
            };


            // HashMap order is not fixed, so the order of the pairs varies; only the values are
            // URL-encoded, as UTF-8.
            Iterator<String> iterator = paramsMap.keySet().iterator();
            boolean isFirst = true;
            while (iterator.hasNext()) {
                String key = iterator.next();
                //"&" 分隔 kv
                if (!isFirst) {
                    paramString.append("&");
                } else {
                    isFirst = false;
                }

                paramString.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap.get(key), "utf-8")));

            }

        } catch (Throwable t) {
            PushLog.inst().log("requestParams failed!"+ Log.getStackTraceString(t));
        }
        return paramString.toString();
    }
}
