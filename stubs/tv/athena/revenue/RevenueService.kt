// Stand-in for the tv.athena revenue SDK: the revenue service behind IRevenueService. No billing server: it keeps the
// config it was given, lists the products put in `products` (none unless a test puts some), and answers every payment
// unpaid (onPayStart, then onFail with PAY_UNAVAILABLE).
package tv.athena.revenue

import android.util.Log
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams
import tv.athena.revenue.api.IMiddleRevenue
import tv.athena.revenue.api.IRevenueService
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.revenue.api.pay.params.PayParams
import tv.athena.revenue.api.pay.params.PayRequest
import tv.athena.revenue.api.u16d4_2

class RevenueService : IRevenueService, IMiddleRevenue, IMiddlePayService {
    var config: u16d4_2? = null
        private set
    val products = mutableListOf<ProductInfo>()

    override fun initRevenue(config: u16d4_2) {
        Log.i(TAG, "initRevenue appId=${config.㲏()} channel=${config.ә()} currency=${config.㔘()}")
        this.config = config
    }

    /** Null until initRevenue has run. */
    override fun getMiddleRevenue(): IMiddleRevenue? = if (config != null) this else null

    override fun getMiddlePayService(): IMiddlePayService = this

    override fun payWithProductInfo(request: PayRequest) {
        request.callback?.onPayStart()
        request.callback?.onFail(PAY_UNAVAILABLE, "payment unavailable", null)
    }

    override fun payWithProducts(params: PayParams) {
        params.callback?.onPayStart()
        params.callback?.onFail(PAY_UNAVAILABLE, "payment unavailable", null)
    }

    override fun queryProductList(params: QueryCurrencyReqParams, callback: IResult<ProductListResult>) {
        callback.onSuccess(ProductListResult(products.toList()), null)
    }

    companion object {
        private const val TAG = "RevenueService"
        const val PAY_UNAVAILABLE = -1
    }
}
