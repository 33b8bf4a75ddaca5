// Stand-in for the tv.athena revenue SDK: the middle-layer pay service (products and payments).
package tv.athena.revenue.api.pay;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;

import tv.athena.revenue.api.pay.params.PayParams;
import tv.athena.revenue.api.pay.params.PayRequest;

public interface IMiddlePayService {
    enum ChargeSource { WALLET_CHARGE, ROOM_CHARGE, OTHER_CHARGE }

    enum SubscriptType { NORMAL_CHARGE, SUBSCRIPT_CHARGE }

    void payWithProductInfo(PayRequest request);

    void payWithProducts(PayParams params);

    void queryProductList(QueryCurrencyReqParams params, IResult<ProductListResult> callback);
}
