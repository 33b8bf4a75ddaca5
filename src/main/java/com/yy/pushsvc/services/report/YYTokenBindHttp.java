package com.yy.pushsvc.services.report;

import android.content.Context;

import com.yy.pushsvc.model.TicketInfo;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.util.StringUtil;

/**
 * Binds the push token to an account. This build has no push server: the binding is kept in TokenStore and
 * reported. Returns 0, or -1 without a context (before init) or an account.
 */
public class YYTokenBindHttp {
    private static final YYTokenBindHttp INSTANCE = new YYTokenBindHttp();

    public static YYTokenBindHttp getinstance() {
        return INSTANCE;
    }

    public int bindAccount(Context context, TicketInfo ticketInfo) {
        if (context == null || ticketInfo == null || StringUtil.isNullOrEmpty(ticketInfo.account)) {
            return -1;
        }
        TokenStore.getInstance().init(context);
        TokenStore.getInstance().setBindAccount(ticketInfo.account);
        PushReporter.getInstance().newReportSucEvtToHiido(TokenStore.getInstance().getBindAccount(),
            "bindAccount", TokenStore.getInstance().getTokenID());
        return 0;
    }
}
