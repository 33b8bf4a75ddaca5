/*
 * Singleton entry point that starts the push SDK and exposes account binding, badge, template and
 * click/show reporting calls. init runs only once per process, and a static flag guards it. It
 * first reads the log and option settings already stored in AppInfo, so setOptionConfig,
 * setLogConfig and setLogDir must be called before it to take effect. It then wraps the caller's
 * token callback and hands channel setup to asyncinitAllPush. Most of that setup runs on the
 * shared PushThreadPool. Config writes, token store and reporter setup, channel registration, the
 * offline-message service, permission reporting, the network receiver and the statistics upload
 * each catch their own throwables, so one failing step does not stop the ones after it.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.adaptor.FixHandleManager;
import com.yy.pushsvc.bridge.IPreMsgAdapter;
import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.OptionConfig;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.ILogHandler;
import com.yy.pushsvc.core.log.LogConfig;
import com.yy.pushsvc.core.log.LogcatHandler;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TicketInfo;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.receiver.NetworkChangeReceiver;
import com.yy.pushsvc.register.IRegister;
import com.yy.pushsvc.register.RegisterGetui;
import com.yy.pushsvc.register.RegisterHms;
import com.yy.pushsvc.register.RegisterJPush;
import com.yy.pushsvc.register.RegisterMeizu;
import com.yy.pushsvc.register.RegisterMipush;
import com.yy.pushsvc.register.RegisterOppo;
import com.yy.pushsvc.register.RegisterUpush;
import com.yy.pushsvc.register.RegisterVivo;
import com.yy.pushsvc.register.RegisterYYPush;
import com.yy.pushsvc.services.outline.FetchOutlineMsgLocalService;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.services.report.YYPushReportStatisticsHttp;
import com.yy.pushsvc.services.report.YYTokenBindHttp;
import com.yy.pushsvc.services.report.YYTokenUnBindHttp;
import com.yy.pushsvc.template.TemplateConfig;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.AppStateTracker;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushFileHelper;
import com.yy.pushsvc.util.PushSPHelper;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * 设备注册及推送接收器管理类
 */
public class YYPush {
    private static String TAG = "YYPush";
    /**
     * Process-wide guard for init. It is set before any setup work, so a later init call returns
     * early even when the first call failed part way through.
     */
    private static volatile boolean mInit = false;
    /**
     * Only stored and returned by the accessors in this class; it starts as true.
     */
    private boolean jgEnable = true;

    /**
     * Assigned only by init, so bindAccount and unBindAccount pass null to their helpers if called
     * before init.
     */
    private Context mContext = null;
    /**
     * Only stored and read through the accessors at the end of the class; it starts at 0.
     */
    private long umenDelayMs = 0;

    /**
     * Holder is first loaded on this call, and the JVM's class initialization makes the single
     * instance creation happen once even with concurrent callers.
     */
    public static YYPush getInstace() {
        return Holder.instance;
    }

    /**
     * Passes the adapter straight to the callback manager without checking mInit, so it works
     * before or after init.
     */
    public void setPreMsgAdapter(IPreMsgAdapter adapter) {
        YYPushCallBackManager.getInstance().setPreMsgAdapter(adapter);
    }

    /**
     * Channel key to registrar table, filled once at class load by an anonymous HashMap
     * initializer. Lookups below use exact, case-sensitive keys, and a key missing from this table
     * would make get return null and the register call throw.
     */
    private static Map<String, IRegister> mRegisters = new HashMap<String, IRegister>() {
        {
            put("HUAWEI", new RegisterHms());
            put("Xiaomi", new RegisterMipush());
            put("Umeng", new RegisterUpush());
            put("GeTui", new RegisterGetui());
            put("JiGuang", new RegisterJPush());
            put("Meizu", new RegisterMeizu());
            put("OPPO", new RegisterOppo());
            put("vivo", new RegisterVivo());
            put("yypush", new RegisterYYPush());
        }
    };

    /**
     * 极光开关
     * @param jgEnable true 开 ，false 关
     */
    public void setJgEnable(boolean jgEnable) {
        this.jgEnable = jgEnable;
    }

    public boolean isJgEnable() {
        return jgEnable;
    }

    /**
     * 处理客户端本地内容消息和模板消息
     */
    public void dealWithCustomNotificaion(String json, long reportId, String tokenId, int signal, int push) {
        // Forwards the payload and ids to TemplateManager unchanged. There is no init check, so
        // the template manager's own state decides the outcome.
        TemplateManager.getInstance().dealWithCustomImMsg(json, reportId, tokenId, signal, push);
    }

    /**
     * 样式模版
     * @param config
     */
    public void setTemplateConfig(TemplateConfig config) {
        TemplateManager.getInstance().setConfig(config);
    }

    /**
     * The badge helpers return whatever count TemplateManager reports after its change.
     */
    public int addBadgeCount(int count) {
        return TemplateManager.getInstance().addBadgeCount(count);
    }

    public int reduceBadgeCount(int count) {
        return TemplateManager.getInstance().reduceBadgeCount(count);
    }

    public int clearBadgeCount() {
        return TemplateManager.getInstance().clearBadgeCount();
    }

    /**
     * Lazy-holder idiom that backs getInstace.
     */
    private static class Holder {
        static YYPush instance = new YYPush();
    }

    /**
     * 初始化推送
     * @param tokenCallback 获取token，注册第三方推送返回推送token
     * @param pushCallback 推送回调
     */
    @SuppressWarnings("deprecation")
    public void init(final Context context, final IYYPushTokenCallback tokenCallback,
                     final IPushCallback pushCallback) {
        // An early return here keeps later calls from replacing the context, the callbacks or the
        // registrations made by the first call.
        if (mInit) {
            PushLog.inst().log(TAG + "- init already mInit=" + mInit);
            return;
        }
        mInit = true;
        mContext = context;
        // Sets the region flag before the log config is read and before the background tasks
        // start.
        AppInfo.setAbroad(false);

        try {
            // Reads the log config that setLogConfig or setLogDir stored earlier. A failure here
            // is only logged, and init continues with the file helper possibly unconfigured.
            LogConfig logConfig = AppInfo.instance().getLogConfig(mContext);
            PushFileHelper.instance().init(context).setLogConfig(logConfig);
        } catch (Throwable throwable) {
            PushLog.inst().log(TAG + "- init: initLog failed!" + Log.getStackTraceString(throwable));
        }

        Log.i("VERSION_REGION", "VERSION_INLAND");

        // 异步启动
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {

                // Stores the option flag as 1 or 0. It reads whatever OptionConfig AppInfo holds
                // when this task runs, so options set after init may or may not be seen.
                PushSPHelper.getInstance().setConfPushExtReport(
                    context, AppInfo.instance().getOptConfig().optEnableExtReport ? 1 : 0);

                // 推送回调
                YYPushCallBackManager.getInstance().setTemplateManager(TemplateManager.getInstance());
                // Test mode is persisted the same way, 1 when optTestModle is set and 0 otherwise.
                PushSPHelper.getInstance().setConfPushEnv(
                    context, AppInfo.instance().getOptConfig().optTestModle ? 1 : 0);
                AppInfo.instance().setAppVersion(AppRuntimeUtil.getAppVersion(context));
                AppRuntimeUtil.getMetaDataParmas(context);

                // Only the main process logs the device summary and runs FixHandleManager. Other
                // processes skip both.
                if (AppRuntimeUtil.isMainProcess(context)) {
                    StringBuffer details = new StringBuffer();
                    details.append("\n");
                    details.append("\n").append(">>>>>>>>>>>>>>>>>>YYPush.init.Mainland<<<<<<<<<<<<<<<<<<<<");
                    details.append("\n").append("- pushVer: 4.0.66-env-duowa");
                    details.append("\n").append("- hdid: " + DeviceProxy.getHdid(context));
                    details.append("\n").append("- pushAppid: " + AppRuntimeUtil.getAppKey(context));
                    details.append("\n").append("- romInfo: " + RomUtils.getRomInfo());
                    details.append("\n").append("- manufactor: " + Build.MANUFACTURER);
                    details.append("\n").append("- efoxid: " + AppRuntimeUtil.getPushEfoxAppId(context));
                    details.append("\n").append("- customSet: " + AppInfo.instance().getOptConfig());
                    PushLog.inst().log(TAG + "- InitPush BaseInfo: " + details.toString());
                    FixHandleManager.getInstance(context).fixed();
                }
            }
        });

        // The push callback is stored as given. The token callback is replaced below by a wrapper
        // that delegates to the caller's one.
        YYPushCallBackManager.getInstance().setPushCallback(pushCallback);
        // Wrapper callback. A null or empty token is dropped without calling either the caller's
        // onSuccess or onFailed. A non-empty token goes to HiidoSDK first and then to the caller.
        // Any throwable, including one thrown by the caller's onSuccess, is caught and logged.
        YYPushCallBackManager.getInstance().setPushTokenCallBack(new IYYPushTokenCallback() {
            @Override
            public void onSuccess(String token) {
                try {
                    PushLog.inst().log(TAG + "- IYYPushTokenCallback token:" + token);
                    Log.i(TAG, "- IYYPushTokenCallback token:" + token);
                    if (!StringUtil.isNullOrEmpty(token)) {
                        // 向hiido上报推送token
                        HiidoSDK.instance().reportPushToken(token);
                        if (tokenCallback != null) {
                            tokenCallback.onSuccess(token);
                        }
                    }
                } catch (Throwable throwable) {
                    PushLog.inst().log(TAG + "- IYYPushTokenCallback onSuccess: " + throwable);
                }
            }

            @Override
            public void onFailed(int error) {
                // Failures are passed on as-is, and unlike onSuccess this path has no try/catch
                // around the caller's code.
                PushLog.inst().log(TAG + "- IYYPushTokenCallback onFailed: " + error);
                if (tokenCallback != null) {
                    tokenCallback.onFailed(error);
                }
            }
        });

        try {
            // Setup errors are written to logcat only. mInit stays true, so init cannot be
            // retried.
            asyncinitAllPush(context);
        } catch (Throwable th) {
            Log.e(TAG, "YYPush init:", th);
        }
    }

    /**
     * 用户配置
     * @param optionConfig
     */
    public void setOptionConfig(OptionConfig optionConfig) {
        // A null config is ignored, and the previously stored config stays in effect.
        if (optionConfig == null) {
            return ;
        }

        AppInfo.instance().setOptConfig(optionConfig);
    }

    /**
     * 设置推送日志存储目录
     * @deprecated
     * @param logDir  日志存储根目录
     * @see #setLogConfig(LogConfig)
     */
    @Deprecated
    public void setLogDir(String logDir) {
        if (logDir == null) {
            return;
        }
        // Builds a LogConfig from the directory with the two flags fixed to false and true. A null
        // directory leaves the current config unchanged.
        AppInfo.instance().setLogConfig(new LogConfig(logDir, false, true));
    }

    /**
     * 设置推送日志配置
     * @param logConfig
     */
    public void setLogConfig(LogConfig logConfig) {
        if (logConfig == null) {
            return;
        }
        AppInfo.instance().setLogConfig(logConfig);
    }

    /**
     * 设置推送日志回调
     * @param logHandler
     */
    public void setLogHandler(Context context, ILogHandler logHandler) {
        if (logHandler == null) {
            // A null handler is replaced by a LogcatHandler, so PushLog always gets a non-null
            // handler from this method.
            logHandler = new LogcatHandler(context, null);
        }
        PushLog.inst().init(context, logHandler);
    }

    // 注册所有推送渠道
    private void asyncinitAllPush(final Context context) {
        PushLog.inst().log(TAG + "- asyncinitAllPush in:" + AppRuntimeUtil.getCurrentProcessName(context));
        // Non-main processes register only the Umeng entry, with argument 1, and stop here. The
        // main process registers the same entry with 0 and goes on. registerChannel later calls
        // that entry's one-argument register again.
        if (!AppRuntimeUtil.isMainProcess(context)) {
            PushLog.inst().log(TAG + "- asyncinitAllPush is GTservice process");
            mRegisters.get("Umeng").register(context, 1);
            return;
        } else {
            mRegisters.get("Umeng").register(context, 0);
        }

        // Template manager and app-state tracker are set up on the caller's thread before the
        // background task is queued.
        TemplateManager.getInstance().init(context, AppRuntimeUtil.getPushEfoxAppId(context));
        // 初始化AppTracker
        AppStateTracker.appStateTracker(context);
        // 初始化Push
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // TokenStore is initialized before the reporter calls that read its bind account
                // and token ID. An exception skips the rest of this block, but the registration
                // and reporting steps below still run.
                try {
                    TokenStore.getInstance().init(context);
                    // 初始化推送上报
                    PushReporter.getInstance().init(context);
                    // 上报第三方token
                    YYPushDeviceInfoHttp.getInstance().doReportThiradpartyTokenTask(context);
                    // 上报绑定账号以及注册成功数据到Hiido
                    PushReporter.getInstance().newReportSucEvtToHiido(
                        TokenStore.getInstance().getBindAccount(), "RegisterUmeng",
                        TokenStore.getInstance().getTokenID());
                    //上报注册推送sdk状态
                    PushReporter.getInstance().reportRegisterEventToHiido("registerPushSdkState");
                } catch (Throwable e) {
                    PushLog.inst().log(TAG + "- asyncinitAllPush init, erro=" + e);
                }

                // registerChannel 内部捕获异常，保证后续步骤继续执行
                registerChannel(context);

                // 注册获取离线消息
                setupFetchOutlineMsg(context);

                //通知权限
                reportNotificationPermission(context);

                //注册网络变化监听
                registerNetWorkChangeReceiver(context);

                //统计数据
                try {
                    // A null result means nothing is pending and the upload is skipped. Any
                    // non-null array, even an empty one, is sent.
                    JSONArray statics = TokenStore.getInstance().getUnReportedStasticsFromDb(context);
                    if (statics != null) {
                        PushLog.inst().log(TAG + "- asyncinitAllPush, doReportStatistics");
                        YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context, statics);
                    } else {
                        PushLog.inst().log(TAG + "- asyncinitAllPush, unDoReportStatistics");
                    }
                } catch (Throwable e) {
                    PushLog.inst().log(TAG + "- asyncinitAllPush report, erro=" + e);
                }

            }
        });
    }

    // 注册各个推送渠道
    private void registerChannel(Context context) {
        // Picks at most one vendor channel. The checks run in a fixed order and the first match
        // wins, so a device that passes both the first and second checks uses only the first.
        String register = null;
        Set<String> registers = new HashSet<String>();
        if (AppPackageUtil.isSupportXiaomi(context)) {
            register = "Xiaomi";
        } else if (AppPackageUtil.isSupportHms(context)) {
            register = "HUAWEI";
        } else if (AppPackageUtil.isSupportOpush(context)) {
            register = "OPPO";
        } else if (AppPackageUtil.isSupportMeizuPush(context)) {
            register = "Meizu";
        } else if (AppPackageUtil.isSupportVivoPush(context)) {
            register = "vivo";
        }

        // One try covers every registration, so an exception from any registrar skips the ones
        // after it and also the state check.
        try {
            // 没有厂商推送通道则使用个推
            if (StringUtil.isNullOrEmpty(register)) {
                // 个推注册
                if (mRegisters.get("GeTui").register(context)) {
                    // The fallback channel is added to the set only when its register call returns
                    // true. A vendor channel is added before its register call, whatever that call
                    // does.
                    registers.add("GeTui");
                }
            } else {
                registers.add(register);
                // 厂商通道注册
                mRegisters.get(register).register(context);
            }

            // 友盟注册
            registers.add("Umeng");
            // This entry is always added to the set and registered. The next two entries are
            // registered but never added, so doStateCheck sees at most two names.
            mRegisters.get("Umeng").register(context);

            // 推送通道注册
            mRegisters.get("yypush").register(context);

            // 极光推送
            mRegisters.get("JiGuang").register(context);

            // 注册推送sdk状态
            TokenRegisterState.getInstance().doStateCheck(registers);

        } catch (Throwable e) {
            // The full stack trace goes to the push log. The method still returns normally, so
            // asyncinitAllPush goes on with its next steps.
            PushLog.inst().log(TAG + "- registerChannel: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Runs on the pool and reports the notification permission twice: as a "true"/"false" string
     * on a generic event, and with the device brand to Hiido.
     */
    private void reportNotificationPermission(final Context context) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean notificationIsOpen = NotificationUtil.isPermission(context);
                    PushReporter.getInstance().reportEvent("push_init_event",
                                                           String.valueOf(notificationIsOpen));
                    PushReporter.getInstance().reportPermissionEventToHiido(
                        android.os.Build.BRAND, notificationIsOpen);
                } catch (Throwable throwable) {
                    Log.e(TAG, "reportPermission Throwable:" + Log.getStackTraceString(throwable));
                }
            }
        });
    }

    /**
     * Null until init has run.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 绑定账号
     * @param account 账号id
     * @param type    账号类型
     * @return 返回错误码
     */
    public int bindAccount(String account, int type, String channelInfo) {
        // Wraps the arguments in a TicketInfo and returns the bind helper's error code. It uses
        // the context stored by init.
        TicketInfo ticketInfo = new TicketInfo(account, type, channelInfo);
        return  YYTokenBindHttp.getinstance().bindAccount(mContext, ticketInfo);
    }

    /**
     * 解绑账号
     * @param account 账号id
     * @return 返回错误码
     */
    public int unBindAccount(String account) {
        // Returns the unbind helper's error code and, like bindAccount, depends on init having
        // stored a context.
        return YYTokenUnBindHttp.getinstance().unBindAccount(mContext, account);
    }

    /**
     * 通知展示静默接入
     * @param context
     * @param channelType 渠道类型
     * @param pushId pushid
     * @param msgId msgid
     * @param isUnreadMsg 是否是未读消息
     * @return
     */
    public int uploadNotificationShowEvtToHiido(final Context context, final String channelType,
                                                final long pushId, final long msgId, final boolean isUnreadMsg) {
        PushLog.inst().log(TAG + "- uploadNotificationShowEvtToHiido " + "msgid:" + pushId + ", pushid:" + msgId
            + ", channelType:" + channelType + ", isUnreadMsg:" + isUnreadMsg);

        // Rejects only the case where both ids are 0. For example, pushId=0 with msgId=7 passes
        // and is recorded.
        if (msgId == 0 && pushId == 0) {
            return -101;
        }

        TokenStore.getInstance().uploadNotificationShowReport(context, channelType, pushId, msgId, isUnreadMsg);
        // 0 only means the ids passed the check above. It does not report whether TokenStore
        // recorded the event.
        return 0;
    }

    /**
     * 通知点击静默接入
     * @param context
     * @param channelType 渠道类型
     * @param pushId pushid
     * @param msgId msgid
     * @return
     */
    public int uploadClickEvtToHiido(final Context context, final String channelType,
                                      final long pushId, final long msgId) {
        // Same as the five-argument overload with isUnreadMsg set to false.
        return uploadClickEvtToHiido(context, channelType, pushId, msgId, false);
    }

    /**
     * 通知点击静默接入
     * @param context
     * @param channelType 渠道类型
     * @param pushId pushid
     * @param msgId msgid
     * @param isUnreadMsg 是否是未读消息
     * @return
     */
    public int uploadClickEvtToHiido(final Context context, final String channelType,
                                      final long pushId, final long msgId, final boolean isUnreadMsg) {
        PushLog.inst().log(TAG + "- uploadClickEvtToHiido " + "msgid:" + pushId + ", pushid:" + msgId
            + ", channelType:" + channelType);

        // Same both-ids-zero check and -101 code as the show report.
        if (msgId == 0 && pushId == 0) {
            return -101;
        }

        // Forwards to the channel statistics path with the fixed code 4 and the unread flag.
        TokenStore.getInstance().uploadChannelReportStatistics(
                context, channelType, pushId, msgId, 4, isUnreadMsg);
        return 0;
    }

    // 注册网络状况监听器
    private void registerNetWorkChangeReceiver(Context context) {
        PushLog.inst().log(TAG + " - registerNetWorkChangeReceiver");
        try {
            // Listens for the connectivity-change broadcast action. Each call registers a new
            // receiver instance, and no code here unregisters it.
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            NetworkChangeReceiver receiver = new NetworkChangeReceiver();
            context.registerReceiver(receiver, intentFilter);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- registerNetWorkChangeReceiver exception!"
                    + Log.getStackTraceString(e));
        }
    }

    /**
     * Reports the enable flag to Hiido whether or not the feature is on, then starts the
     * offline-message service only when it is enabled.
     */
    private void setupFetchOutlineMsg(Context context) {
        try {
            int sysVer = Build.VERSION.SDK_INT;
            final boolean isEnable = AppInfo.instance().getOptConfig().optEnableOutline;
            boolean isTest = AppInfo.instance().getOptConfig().optTestModle;
            PushLog.inst().log(TAG + "- setupFetchOutlineMsg: isEnableOutline=" + isEnable);
            Map<String, String> map = new HashMap<String, String>() {
                {
                    put("FetchOutlineMsgEnable", String.valueOf(isEnable));
                }
            };
            PushReporter.getInstance().reportFetchOutlieMsgEventToHiido(
                "fetchOutlineMsgEnable", String.valueOf(AppRuntimeUtil.getAppKey(context)), map);
            // API 21 and 22 are excluded. For example, on 22 both tests (22>22 and 22<21) are
            // false and nothing starts, while on 23 or on 19 the service starts.
            if (isEnable && (sysVer > 22 || sysVer < 21)) { // API 21、22 上不启动离线消息服务
                Intent intent = new Intent(context, FetchOutlineMsgLocalService.class);
                context.startService(intent);
            }
        } catch (Throwable e) {
            // Any failure, including one from startService, is logged, and the remaining init
            // steps still run.
            PushLog.inst().log(TAG + ".asyncinitAllPush Exception:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the value last given to setUmenDelayMs, or 0 if it was never set.
     */
    public long getUmenDelayMs() {
        return umenDelayMs;
    }
    public void setUmenDelayMs(long umenDelayMs) {
        this.umenDelayMs = umenDelayMs;
    }

}
