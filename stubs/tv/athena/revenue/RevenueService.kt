// Stand-in for the tv.athena revenue SDK: the revenue service behind IRevenueService. No billing server: it keeps the
// config it was given, lists the products put in `products` (none unless a test puts some), and answers every payment
// unpaid (onPayStart, then onFail with PAY_UNAVAILABLE). Balances are zero in every currency unless a test sets them
// (setBalance); a hanging order exists only when a test adds one (addHangingOrder), and reporting it fails unpaid,
// answered on the main thread after the call returns, as a network report is.
// Gifts (none unless a test adds them with addGift) are paid from the diamonds set, refused when they fall short.
package tv.athena.revenue

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.IGiftService
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParam
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.GetUserAccountResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.GetUserAccountParam
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.MyBalanceInfo
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams
import tv.athena.revenue.api.IMiddleRevenue
import tv.athena.revenue.api.IRevenue
import tv.athena.revenue.api.IRevenueService
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.revenue.api.pay.params.PayParams
import tv.athena.revenue.api.pay.params.PayRequest
import tv.athena.core.sly.Sly
import tv.athena.revenue.api.message.GiftBroadcastInfo
import tv.athena.revenue.api.u16d4_2

class RevenueService : IRevenueService, IMiddleRevenue, IMiddlePayService, IRevenue, IAppPayService, IGiftService {
    var config: u16d4_2? = null
        private set
    /** The products on sale (none unless a test puts some). */
    val products: MutableList<ProductInfo> get() = productStore

    override fun initRevenue(config: u16d4_2) {
        Log.i(TAG, "initRevenue appId=${config.㲏()} channel=${config.ә()} currency=${config.㔘()}")
        this.config = config
    }

    /** Null until initRevenue has run. */
    override fun getMiddleRevenue(): IMiddleRevenue? = if (config != null) this else null

    override fun getRevenue(appId: Int): IRevenue = this

    override fun getMiddlePayService(): IMiddlePayService = this

    override fun getGiftService(): IGiftService = this

    override fun getAppPayService(): IAppPayService = this

    override fun payWithProductInfo(request: PayRequest) {
        Log.i(TAG, "payWithProductInfo uid=${request.uid} payType=${request.payType} product=${request.productInfo.productId}")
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

    override fun getUserAccount(param: GetUserAccountParam, callback: IGiftRequestCallback<GetUserAccountResult>) {
        callback.onSuccess(GetUserAccountResult(accountsOf(param.uid).map { GetUserAccountResult.Account(it.currencyType, it.amount, it.freezed) }))
    }

    override fun getAllGiftInfo(): List<GiftInfo> = synchronized(store) { giftStore.toList() }

    /** Pays the gifts from the sender's diamonds: refused with GIFT_NOT_ENOUGH when they fall short. */
    override fun sendGift(param: SendGiftParam, callback: IGiftRequestCallback<SendGiftResult>) {
        val gift = synchronized(store) { giftStore.firstOrNull { it.propsId == param.propsId } }
            ?: return callback.onFail(GIFT_NO_SUCH, "no gift ${param.propsId}")
        val cost = gift.price * param.count
        val paid = synchronized(store) {
            val account = accountsOf(param.uid).first { it.currencyType == DIAMOND }
            if (isFrozen(param.uid) || usable(param.uid, DIAMOND) < cost) false
            else { setBalance(param.uid, DIAMOND, account.amount - cost, account.freezed); true }
        }
        if (!paid) return callback.onFail(GIFT_NOT_ENOUGH, "balance not enough")
        callback.onSuccess(SendGiftResult(gift.propsId, param.count, param.recvUid))
        Sly.postMessage(GiftBroadcastInfo(param.uid, param.recvUid, gift.propsId, param.count))
    }

    override fun queryMyBalance(params: QueryCurrencyReqParams, callback: IResult<MyBalanceResult>) {
        callback.onSuccess(MyBalanceResult(MyBalanceInfo(accountsOf(params.uid))), null)
    }

    override fun hasHangPayJob(activity: Activity, payType: PayType, callback: IResult<PurchaseInfo>) {
        callback.onSuccess(synchronized(store) { hangingOrders.firstOrNull() }, null)
    }

    override fun clearHangJob(activity: Activity, payType: PayType, from: Int, callback: IResult<PurchaseInfo>) {
        callback.onSuccess(synchronized(store) { hangingOrders.removeFirstOrNull() }, null)
    }

    override fun doHangJob(activity: Activity, params: ReportPurchaseReqParams, payType: PayType, callback: IResult<String>) {
        Log.i(TAG, "doHangJob $params")
        Handler(Looper.getMainLooper()).post { callback.onFail(PAY_UNAVAILABLE, "payment unavailable", null) }
    }

    companion object {
        private const val TAG = "RevenueService"
        /** The failure code of every payment: the SDK's "service unavailable". */
        const val PAY_UNAVAILABLE = 5
        /** The gift send answers: the diamonds do not cover the gifts; no such gift. */
        const val GIFT_NOT_ENOUGH = 1002
        const val GIFT_NO_SUCH = 1001
        const val DIAMOND = 76
        const val GOLD = 77

        private val store = HashMap<Long, HashMap<Int, MyBalanceInfo.Account>>()
        private val hangingOrders = ArrayList<PurchaseInfo>()
        private val productStore = ArrayList<ProductInfo>()
        private val giftStore = ArrayList<GiftInfo>()

        /** uid's accounts: diamonds and gold, zero unless set. */
        @JvmStatic
        fun accountsOf(uid: Long): List<MyBalanceInfo.Account> = synchronized(store) {
            listOf(DIAMOND, GOLD).map { store[uid]?.get(it) ?: MyBalanceInfo.Account(it) } +
                    store[uid].orEmpty().filterKeys { it != DIAMOND && it != GOLD }.values
        }

        /** What uid can spend in currencyType: amount less the frozen part, nothing when the account is frozen. */
        @JvmStatic
        fun usable(uid: Long, currencyType: Int): Long =
            accountsOf(uid).firstOrNull { it.currencyType == currencyType }?.let { if (it.accountFrozen == 1) 0 else it.amount - it.freezed } ?: 0

        /** Whether uid's diamond account is frozen. */
        @JvmStatic
        fun isFrozen(uid: Long): Boolean = accountsOf(uid).any { it.currencyType == DIAMOND && it.accountFrozen == 1 }

        /** Sets uid's balance (a test's own call). */
        @JvmStatic
        fun setBalance(uid: Long, currencyType: Int, amount: Long, freezed: Long = 0, frozen: Boolean = false) = synchronized(store) {
            store.getOrPut(uid) { HashMap() }[currencyType] = MyBalanceInfo.Account(currencyType, amount, freezed, if (frozen) 1 else 0)
        }

        /** Puts a product on sale (a test's own call). */
        @JvmStatic
        fun addProduct(info: ProductInfo) = synchronized(store) { productStore.add(info) }

        /** Puts a gift on sale (a test's own call). */
        @JvmStatic
        fun addGift(info: GiftInfo) = synchronized(store) { giftStore.add(info) }

        /** Adds a paid order the store never reported (a test's own call). */
        @JvmStatic
        fun addHangingOrder(order: PurchaseInfo) = synchronized(store) { hangingOrders.add(order) }

        @JvmStatic
        fun reset() = synchronized(store) {
            store.clear()
            hangingOrders.clear()
            productStore.clear()
            giftStore.clear()
        }
    }
}
