package com.yy.pushsvc.services.report;

import android.content.Context;

import com.yy.pushsvc.model.TokenStore;

/**
 * Unbinds the push token from an account. No push server in this build: the binding in TokenStore is cleared
 * when it is that account. Returns 0, -1 without a context, -2 when that account is not the bound one.
 */
public class YYTokenUnBindHttp {
    private static final YYTokenUnBindHttp INSTANCE = new YYTokenUnBindHttp();

    public static YYTokenUnBindHttp getinstance() {
        return INSTANCE;
    }

    public int unBindAccount(Context context, String account) {
        if (context == null) {
            return -1;
        }
        TokenStore store = TokenStore.getInstance();
        store.init(context);
        if (account == null || !account.equals(store.getBindAccountString())) {
            return -2;
        }
        long uid = store.getBindAccount();
        store.setBindAccount("");
        PushReporter.getInstance().newReportSucEvtToHiido(uid, "unBindAccount", store.getTokenID());
        return 0;
    }
}
