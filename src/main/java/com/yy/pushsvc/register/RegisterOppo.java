package com.yy.pushsvc.register;

import android.content.Context;

import com.heytap.mcssdk.PushClient;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.thirdparty.PushOppoRegisterCallBack;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.AppRuntimeUtil;

public class RegisterOppo implements IRegister {

    private static final String TAG = "RegisterOppo";

    /**
     * Returns true only when the vendor registration call and the success report both finish
     * without throwing; an unsupported device returns false before the SDK is touched.
     */
    @Override
    public boolean register(Context context, Object... params) {
        boolean isOK = false;
        try{
            PushLog.inst().log("RegisterOppo- register, begin");

            if (!AppPackageUtil.isSupportOpush(context)) {
                PushLog.inst().log("RegisterOppo- register, unSupport");
                return false;
            }

            try{
                PushClient.getInstance().register(
                    context,
                    AppRuntimeUtil.getOpushAppkey(context), AppRuntimeUtil.getOpushAppSecret(context),
                    new PushOppoRegisterCallBack());
                PushReporter.getInstance().newReportSucEvtToHiido(
                        TokenStore.getInstance().getBindAccount(),
                        "RegisterOppo",
                        TokenStore.getInstance().getTokenID());
                // Set after the report, so a throwing report still yields false even though
                // registration was already requested.
                isOK = true;
            }catch (Throwable throwable){
                PushLog.inst().log("RegisterOppo- register, failed:"+throwable);
            }

        }catch (Throwable t){
            PushLog.inst().log("RegisterOppo- register, erro=" + t);
        }
        return isOK;

    }
}
