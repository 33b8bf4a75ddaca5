package com.yy.pushsvc.register;

import android.content.Context;
import android.util.Log;

import anet.channel.util.AppLifecycle;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.thirdparty.PushUmengNotificationHandler;
import com.yy.pushsvc.thirdparty.PushUmengPushReceiver;
import com.yy.pushsvc.thirdparty.PushUmengRegisterCallBack;
import com.yy.pushsvc.util.AppRuntimeUtil;

public class RegisterUpush implements IRegister {

    private final static String TAG= "RegisterUpush";

    /**
     * Returns false on every path, including after the work is queued, so the result does not show
     * whether registration succeeded.
     */
    @Override
    public boolean register(final Context context, Object... params) {

        try {
            if (params != null && params.length > 0) {
                if(params[0] instanceof Number){
                    ((Number)params[0]).intValue();
                }
            }
            // Configuration and agent setup run on the pool after the Umeng delay, not on the
            // caller's thread; exceptions thrown inside this task are not caught by the catch
            // below.
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The Umeng configuration must come before the push agent is obtained and
                    // configured.
                    preHandle(context);
                    handle(context);
                }
            }, YYPush.getInstace().getUmenDelayMs());

        } catch (Throwable t) {
            PushLog.inst().log("RegisterUpush- register exception:" + Log.getStackTraceString(t));
        }
        return false;
    }

    private void preHandle(Context context){
        UMConfigure.init(context, AppRuntimeUtil.getUmengAppKey(context),
                "Umeng", UMConfigure.DEVICE_TYPE_PHONE, AppRuntimeUtil.getUmengScret(context));
        // 仅在快照版本打开日志并关闭加密
        if("4.0.66-env-sample".toUpperCase().contains("SHAPSHOT")){
            UMConfigure.setEncryptEnabled(false);
            UMConfigure.setLogEnabled(true);
        }
    }

    private void handle(Context context) {
        PushLog.inst().log("RegisterUpush- register, begin to register umeng push!");
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);

        // Handlers are set before the registration task below is queued.
        mPushAgent.setMessageHandler(new PushUmengPushReceiver());
        mPushAgent.setNotificationClickHandler(new PushUmengNotificationHandler());

        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    AppLifecycle.onForeground();
                    TokenStore.getInstance().init(context);
                    // The token store is initialised first so the registration callback has it
                    // ready.
                    PushAgent.getInstance(context).register(new PushUmengRegisterCallBack());
                    // The reporter is not initialised in the channel or Gt service processes.
                    if (!AppRuntimeUtil.isChannelServiceProcess(context) && !AppRuntimeUtil.isGtServiceProcess(context)){
                        PushReporter.getInstance().init(context);
                    }

                }catch (Throwable e){
                    PushLog.inst().log("RegisterUpush- register exception:" + Log.getStackTraceString(e));
                }
            }
        });

    }
}
