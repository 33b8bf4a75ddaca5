// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the app pay service of one revenue app id
// (hanging orders and the balance query).
package com.yy.mobile.framework.revenuesdk.payapi;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams;

public interface IAppPayService {
    void hasHangPayJob(Activity activity, PayType payType, IResult<PurchaseInfo> callback);

    void clearHangJob(Activity activity, PayType payType, int from, IResult<PurchaseInfo> callback);

    void doHangJob(Activity activity, ReportPurchaseReqParams params, PayType payType, IResult<String> callback);

    void queryMyBalance(QueryCurrencyReqParams params, IResult<MyBalanceResult> callback);
}
