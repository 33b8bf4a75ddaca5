/*
 * Starts in-app purchases and related wallet work by building requests for the revenue middle-pay
 * service, wrapping each caller's IPayCallback so failures first get a toast or dialog from
 * onPayFail. It also queries product and VIP lists, fetches the wallet account and recharge-guide
 * config, opens the wallet screen or charge dialog, and signs HTTP queries for the agency pay URL,
 * exchange rate and SP amount. For orders left unconsumed it runs a dialog loop: the pending-order
 * prompt, then a retry that shows a loading dialog, then a success or failure dialog. That loop
 * ends in the caller's Runnable or in a PAY_FAILED_TIME write. Bus handlers hold a pending
 * first-charge award until an activity can show it, and they clear the cached recharge config on
 * logout or kick-out.
 */
package com.dorvarex.girgir.revenue.pay.wallet.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirRevenue
import com.dorvarex.girgir.commonresource.bean.ApiUrls
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.crash.CrashGuard as CrashUtil
import com.dorvarex.girgir.framework.messages.ActivityEvent
import com.dorvarex.girgir.framework.messages.ActivityStatus
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.currentUserInfo
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.getRevenueExpandMap
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.PayStatus
import com.dorvarex.girgir.revenue.pay.config.ImPayChargeProductInfoData
import com.dorvarex.girgir.revenue.pay.config.RechargeConfig
import com.dorvarex.girgir.revenue.pay.vip.RevenueRepository
import com.dorvarex.girgir.revenue.pay.wallet.WalletActivity
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.FirstChargeAwardDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.FirstRechargeWalletDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.dorvarex.girgir.revenue.util.RevenueDialogHelper
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.service.request.RequestCallback
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.GetUserAccountResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.GetUserAccountParam
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.util.Date
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.AuthTokenHelper
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.IRevenueService
import tv.athena.revenue.api.message.AccountDelayEvent
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.revenue.api.pay.params.PayParams
import tv.athena.revenue.api.pay.params.PayRequest
import tv.athena.service.api.event.Unicast
import tv.athena.util.AppInfo
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.hash.HashUtil
import tv.athena.util.pref.Pref

/**
 * Registered as the IPayUIService implementation, so other modules reach it through
 * Axis.getService, as quickCharge does here.
 */
@ServiceRegister(serviceInterface = IPayUIService::class)
public class PayUIService : IPayUIService {
    private val TAG = "PayUIService"

    /**
     * Pref key for the pay-failure marker. It is set to the current epoch milliseconds when the
     * user picks feedback in a consume-order dialog, and to -1 after a hanging order is reported
     * successfully.
     */
    private val PAY_FAILED_TIME = "pay_failed_time"
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Last recharge-guide response, filled by getRechargeConfig(true) and set to null on logout or
     * kick-out. getProductItemList reads its templateId, and showChargeDialog reads its skipUrl,
     * templateId and isFirstRecharge.
     */
    private var chargeConfig: GirgirRevenue.GetRechargeGuideResp? = null

    /**
     * A first-charge award that arrived while no activity could show it. onActivityResume shows it
     * on the next resume and then clears it.
     */
    private var mFirstChargeAward: FindYouMission.FirstChargeUniCast? = null

    override fun init() {
        Sly.register(this)
    }

    /**
     * Starts a VIP or subscription purchase. It returns silently when the activity is finishing,
     * or when a GOOGLE_PLAY product has an empty productId. In both cases the caller's callback
     * gets no call at all.
     */
    override fun payAndSubscript(activity: Activity, payType: PayType, info: ProductInfo, chargeSource: IMiddlePayService.ChargeSource, vipType: Int, callback: IPayCallback<String>) {
        if (activity.isFinishing) {
            return
        }
        // Channel ids are passed through unchanged: vipType 1 selects 2003, and every other value,
        // such as 0 or 2, selects 10006. getVipItemList uses the same mapping so that the listed
        // and the purchased products come from one channel.
        val appIdV2 = if (vipType == 1) 2003 else 10006
        if (TextUtils.isEmpty(info.productId) && payType == PayType.GOOGLE_PLAY) {
            KLog.i(TAG, "payAndSubscript fail,info.productId == null" + info.toString())
            return
        }

        // ALI_PAY and WECHAT_PAY go through as a normal charge, and every other pay type,
        // including GOOGLE_PLAY, goes through as a subscription charge.
        val subscriptType = when (payType) {
            PayType.ALI_PAY, PayType.WECHAT_PAY -> IMiddlePayService.SubscriptType.NORMAL_CHARGE
            else -> IMiddlePayService.SubscriptType.SUBSCRIPT_CHARGE
        }

        val request = PayRequest()
        request.activity = activity
        request.payType = payType
        request.uid = AuthHelper.getUid()
        // Each request carries the uid and token read at call time, so a purchase started before
        // login holds whatever AuthHelper returns then.
        request.token = AuthTokenHelper.getToken("")
        request.productInfo = info
        request.usedChannel = appIdV2
        request.currencyType = 76
        request.subscriptType = subscriptType
        request.chargeSource = chargeSource
        // The shared revenue expand entries are attached here. Unlike pay, this method accepts no
        // extra caller entries.
        request.expandMap = getRevenueExpandMap()
        KLog.i(TAG, "payAndSubscript start activity${request.activity},payType${request.payType},uid${request.uid},info${request.productInfo}," +
                "useChannel${request.usedChannel},expandMap${request.expandMap}")
        // The wrapper forwards every event unchanged, except that onFail first shows the failure
        // UI from onPayFail and then calls the caller.
        request.callback = object : IPayCallback<String> {
            override fun onPayStart() {
                callback.onPayStart()
            }

            override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
                callback.onPayStatus(status, payCallBackBean)
            }

            override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
                callback.onSuccess(result, payCallBackBean)
            }

            override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
                onPayFail(activity, payType, code, failReason)
                callback.onFail(code, failReason, payCallBackBean)
            }
        }
        // If IRevenueService or its middle pay service is missing, the safe-call chain stops here
        // and the purchase never starts, so no callback fires.
        Axis.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService?.payWithProductInfo(request)
    }

    /**
     * One-off diamond purchase with a normal-charge subscript type, used directly and by
     * payForTargetPrice. Its guards match payAndSubscript: a finishing activity, or an empty
     * GOOGLE_PLAY productId, returns with no callback.
     */
    override fun pay(activity: Activity, payType: PayType, info: ProductInfo,
                     chargeSource: IMiddlePayService.ChargeSource, callback: IPayCallback<String>?,
                     expandMap: MutableMap<String, Any>?) {
        if (activity.isFinishing) {
            return
        }
        if (TextUtils.isEmpty(info.productId) && payType == PayType.GOOGLE_PLAY) {
            KLog.i(TAG, "pay fail,info.productId == null" + info.toString())
            return
        }
        val request = PayRequest()
        request.activity = activity
        request.payType = payType
        request.uid = AuthHelper.getUid()
        request.token = AuthTokenHelper.getToken("")
        request.productInfo = info
        // A positive usedChannelType on the product wins, and zero or a negative value falls back
        // to 10002. For example, 2026 stays 2026 and 0 becomes 10002.
        val useChannelThis = if (info.usedChannelType > 0) info.usedChannelType else 10002
        request.usedChannel = useChannelThis
        request.currencyType = 76
        request.subscriptType = IMiddlePayService.SubscriptType.NORMAL_CHARGE
        request.chargeSource = chargeSource
        // The base expand entries are written into the caller's own map, so that map is changed in
        // place. On a shared key the base value replaces the caller's value.
        val baseExpand = getRevenueExpandMap()
        expandMap?.putAll(baseExpand)
        // With no caller map, a fresh expand map is fetched rather than reusing baseExpand.
        request.expandMap = expandMap ?: getRevenueExpandMap()
        request.callback = object : IPayCallback<String> {
            override fun onPayStart() {
                callback?.onPayStart()
            }

            override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
                callback?.onPayStatus(status, payCallBackBean)
            }

            override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
                callback?.onSuccess(result, payCallBackBean)
            }

            // The failure UI runs before the caller's onFail, so a toast or dialog is already
            // shown when the caller reacts.
            override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
                onPayFail(activity, payType, code, failReason)
                callback?.onFail(code, failReason, payCallBackBean)
            }
        }
        KLog.i(TAG, "pay start activity${request.activity},payType${request.payType},uid${request.uid},info${request.productInfo}," +
                "useChannel${request.usedChannel},expandMap${request.expandMap}")
        Axis.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService?.payWithProductInfo(request)
    }

    /**
     * Props/package purchase through payWithProducts. The receiver is the current user, so the
     * package is bought for oneself, and startTime is fixed at 0.
     */
    override fun payPackage(activity: Activity, payType: PayType, propsId: Int, info: ProductInfo, callback: IPayCallback<String>) {
        if (activity.isFinishing) {
            return
        }

        val params = PayParams().apply {
            this.activity = activity
            this.payType = payType
            uid = AuthHelper.getUid()
            token = AuthTokenHelper.getToken("")
            this.propsId = propsId
            productInfo = info
            receiverUid = AuthHelper.getUid()
            startTime = 0L
            this.callback = object : IPayCallback<String> {
                override fun onPayStart() {
                    callback.onPayStart()
                }

                override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
                    callback.onPayStatus(status, payCallBackBean)
                }

                override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
                    callback.onSuccess(result, payCallBackBean)
                }

                // Failures show the same UI as the other pay paths before reaching the caller.
                override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
                    onPayFail(activity, payType, code, failReason)
                    callback.onFail(code, failReason, payCallBackBean)
                }
            }
        }

        KLog.i(TAG, "payWithProducts start activity${params.activity},payType${params.payType}," +
                "uid${params.uid},info${params.productInfo},propsId${params.propsId},receiverUid${params.receiverUid}")

        // Unlike pay, no expand map or channel is set on these params.
        Axis.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService?.payWithProducts(params)
    }

    /**
     * Turns an SDK failure code into user feedback. Codes that PayStatus.valueOf maps to a known
     * status get a toast or a targeted dialog, and anything else lands in the generic dialog whose
     * confirm opens feedback.
     */
    fun onPayFail(activity: Activity, payType: PayType, code: Int, failReason: String?) {
        val status = PayStatus.valueOf(code)
        KLog.i(TAG, "onPayFail. code = " + code + ", payType = " + payType + ", failReason = " + failReason + ". ")
        // Each branch shows exactly one toast or one dialog, except NOT_SUPPORT with a pay type
        // other than GOOGLE_PLAY, WECHAT_PAY or ALI_PAY, which shows nothing.
        when (status) {
            PayStatus.USER_CANCELED -> {
                ToastUtil.show(getString(R.string.revenue_purchase_result_canceled))
            }
            PayStatus.SEVER_ERROR, PayStatus.WRONG_ARGS -> {
                ToastUtil.show(getString(R.string.revenue_purchase_result_server_error))
            }
            PayStatus.SERVICE_DISCONNECTED -> {
                ToastUtil.show(getString(R.string.revenue_purchase_result_service_disconnected))
            }
            PayStatus.ITEM_ALREADY_OWNED -> {
                ToastUtil.show(getString(R.string.revenue_purchase_result_item_owned))
            }
            PayStatus.SERVICE_UNAVAILABLE -> {
                ToastUtil.show(getString(R.string.revenue_vip_product_failure_service_unavilable))
            }
            // The message depends on which pay channel reported that it cannot be used on this
            // device.
            PayStatus.NOT_SUPPORT -> {
                when (payType) {
                    PayType.GOOGLE_PLAY -> {
                        ToastUtil.show(getString(R.string.str_google_play_not_support))
                    }
                    PayType.WECHAT_PAY -> {
                        ToastUtil.show(getString(R.string.str_wechat_not_support))
                    }
                    PayType.ALI_PAY -> {
                        ToastUtil.show(getString(R.string.str_alipay_not_support))
                    }
                    else -> {
                    }
                }
            }
            PayStatus.RECHARGING -> {
                ToastUtil.show(getString(R.string.revenue_purchase_result_processing))
            }
            // This dialog needs the activity, and its confirm routes a fixed URI through
            // IUriService to an account page.
            PayStatus.CAN_NOT_USE -> {
                CommonDialog.Builder().setMessage(getString(R.string.cannot_use_diamond))
                        .setCancelText(getString(R.string.cancel_str))
                        .setConfirmText(getString(R.string.setting))
                        .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                Axis.getService(IUriService::class.java)!!.handlerUri("https://app.example/account")
                            }
                        })
                        .build().show(activity)
            }
            // The confirm button opens a fixed support-contact URI through IUriService instead of
            // the feedback flow.
            PayStatus.PAY_BANNED -> {
                CommonDialog.Builder()
                        .setTitle(getString(R.string.revenue_tips))
                        .setMessage(getString(R.string.revenue_purchase_result_failure_msg))
                        .setCancelText(getString(R.string.game_back))
                        .setConfirmText(getString(R.string.recharge_contact_service))
                        .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                Axis.getService(IUriService::class.java)!!.handlerUri("https://support.example/contact")
                            }
                        })
                        .build()
                        .show(activity)
            }
            else -> {
                // Fallback for every status not matched above. Its confirm opens the feedback
                // screen with type 2.
                CommonDialog.Builder()
                        .setTitle(getString(R.string.revenue_tips))
                        .setMessage(getString(R.string.revenue_purchase_result_failure_msg))
                        .setCancelText(getString(R.string.game_back))
                        .setConfirmText(getString(R.string.me_feedback))
                        .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                Axis.getService(IFeedbackLogService::class.java)?.toFeedback(activity, 2)
                            }
                        })
                        .build().show(activity)
            }
        }
    }

    /**
     * Reads strings from the application context, so it works even when no activity is passed.
     */
    private fun getString(id:Int) :String {
        return RuntimeInfo.sAppContext.resources.getString(id)
    }

    /**
     * 获得购买列表
     * @param callback (productInfoList 钻石+价格列表)
     */
    override fun getProductItemList(callback: IResult<ProductListResult>) {
        // The query uses fixed currency type 76 and channel 2026. The expand JSON adds
        // pageTemplateId only when the cached config has a non-empty templateId: with templateId
        // "7" the expand is {"default": true, "pageTemplateId": "7"}, and with null or empty it is
        // {"default": true}.
        val request = QueryCurrencyReqParams().apply {
            uid = AuthHelper.getUid()
            token = AuthTokenHelper.getToken("")
            currencyType = 76
            usedChannel = 2026
            // templateId comes from the config cached by an earlier getRechargeConfig call, so a
            // list queried before any config arrives uses the default expand.
            expand = chargeConfig?.rechargeConfig?.templateId.run {
                when {
                    isNullOrEmpty() -> "{\"default\": true}"
                    else -> "{\"default\": true, \"pageTemplateId\": \"$this\"}"
                }
            }
        }
        KLog.i(TAG, "getProductItemList start uid${request.uid},currencyType${request.currencyType},usedChannel${request.usedChannel}")
        KLog.i(TAG, "getProductItemList currencyType${request.currencyType}, usedChannel${request.usedChannel}expand${request.expand}")
        // Both outcomes are logged and then forwarded unchanged to the caller.
        Axis.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService?.queryProductList(request, object : IResult<ProductListResult> {
            override fun onSuccess(result: ProductListResult?, resultInfo: PayCallBackBean?) {
                KLog.i(TAG, "getProductItemList onSuccess ProductListResult$result PayCallBackBean$resultInfo")
                callback.onSuccess(result, resultInfo)
            }

            override fun onFail(code: Int, reason: String?, resultInfo: PayCallBackBean?) {
                KLog.i(TAG, "getProductItemList onFail code$code reason$reason PayCallBackBean$resultInfo")
                callback.onFail(code, reason, resultInfo)
            }
        })
    }
    /**
     * 获得VIP购买列表
     * @param result (productInfoList 钻石+价格列表)
     */
    override fun getVipItemList(vipType: Int, result: IResult<ProductListResult>) {
        // Same vipType-to-channel mapping as payAndSubscript, with no expand.
        val appIdV2 = if(vipType == 1) 2003 else 10006
        val request = QueryCurrencyReqParams().apply {
            uid = AuthHelper.getUid()
            token = AuthTokenHelper.getToken("")
            currencyType = 76
            usedChannel = appIdV2
        }
        KLog.i(TAG, "getVipItemList start uid${request.uid},currencyType${request.currencyType},usedChannel${request.usedChannel} vipType $vipType")
        // The caller's IResult is handed straight to the SDK, with no logging wrapper.
        Axis.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService?.queryProductList(request, result)
    }

    /**
     * 查询用户钱包信息
     */
    override suspend fun getUserAccount(): GetUserAccountResult? = suspendCancellableCoroutine {cont ->
        val requestCallback = RequestCallback<GetUserAccountResult?>(cont)

        // The gift service's onSuccess and onFail are bridged into RequestCallback, which is built
        // on the coroutine continuation, so the suspend function resumes from whichever one fires.
        val getUserAccountParam = GetUserAccountParam(AuthHelper.getUid())
        Axis.getService(IRevenueService::class.java)?.getMiddleRevenue()?.getGiftService()?.getUserAccount(getUserAccountParam, object : IGiftRequestCallback<GetUserAccountResult> {
            override fun onSuccess(result: GetUserAccountResult?) {
                KLog.i(TAG, "getUserAccount onSuccess $result")
                requestCallback.onSuccess(result)
            }

            override fun onFail(failCode: Int, failReason: String?) {
                KLog.i(TAG, "getUserAccount onFail code=$failCode, failReason=$failReason")
                requestCallback.onFail(failCode, failReason)
            }
        })
    }

    /**
     * Buys the product matching a target price over WeChat pay. It first fetches the product list
     * through getProductItemList and then calls pay with OTHER_CHARGE.
     */
    override fun payForTargetPrice(activity: Activity?, price: Int, callback: IPayCallback<String>?) {
        // Destroyed activities are rejected here as well as finishing ones, because the activity
        // is used later for dialogs and the loading view.
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            KLog.i(TAG, "payForTargetPrice with invalid activity $activity.")
            return
        }
        val internalCallback = object : IPayCallback<String> {
            override fun onPayStart() {
                callback?.onPayStart()
            }

            override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
                callback?.onPayStatus(status, payCallBackBean)
            }

            override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
                callback?.onSuccess(result, payCallBackBean)
            }

            override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
                callback?.onFail(code, failReason, payCallBackBean)
            }
        }
        // Each exit path that does not reach pay hides the loading view, which quickCharge shows
        // before calling in.
        getProductItemList(object : IResult<ProductListResult> {
            override fun onSuccess(result: ProductListResult?, resultInfo: PayCallBackBean?) {
                val productInfos = result?.productInfoList
                // A null result, a null list and an empty list are all treated alike as "nothing
                // to buy".
                if (productInfos.isNullOrEmpty()) {
                    KLog.i(TAG, "payForTargetPrice invoke from empty price list, ignored.")
                    DialogHelper.hideLoading(activity)
                    return
                }
                // For srcAmount values [6, 30, 98, 198] and a price of 15, findProductInfo returns
                // the 30 item. For a price of 500 it returns null, and the loading view is simply
                // hidden.
                val product: ProductInfo? = findProductInfo(price, productInfos)
                KLog.i(TAG, "findProductInfo got product $product.")
                product?.run {
                    pay(activity, PayType.WECHAT_PAY, this, IMiddlePayService.ChargeSource.OTHER_CHARGE, internalCallback)
                } ?: DialogHelper.hideLoading(activity)
            }

            override fun onFail(code: Int, reason: String?, resultInfo: PayCallBackBean?) {
                DialogHelper.hideLoading(activity)
            }
        })
    }

    /**
     * One-tap recharge at the configured default amount. It shows a loading view and then routes
     * through the registered IPayUIService's payForTargetPrice.
     */
    override fun quickCharge(activity: Activity?, callback: IPayCallback<String>?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            KLog.i(TAG, "quickCharge with invalid activity $activity.")
            return
        }

        val rechargeConfig = AppConfigV2.get(AppConfigKey.RECHARGE_CONFIG, RechargeConfig::class.java)
        // When the recharge config or its defaultChargeAmount1 is absent, the price falls back to
        // 15.
        val price = rechargeConfig?.defaultChargeAmount1 ?: 15

        // Shown before the async chain. It is hidden by the pay result here or by payForTargetPrice
        // when the list query fails, is empty or has no match.
        DialogHelper.showLoading(activity)
        // If the IPayUIService lookup returns null, the loading view shown above stays up, since
        // nothing in this method hides it.
        Axis.getService(IPayUIService::class.java)?.let {
            it.payForTargetPrice(activity, price, object : IPayCallback<String> {
                override fun onPayStart() {
                    callback?.onPayStart()
                }

                override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
                    callback?.onPayStatus(status, payCallBackBean)
                }

                // The loading view is hidden only on success or failure. onPayStart and
                // onPayStatus leave it visible.
                override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
                    DialogHelper.hideLoading(activity)
                    callback?.onSuccess(result, payCallBackBean)
                }

                override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
                    DialogHelper.hideLoading(activity)
                    callback?.onFail(code, failReason, payCallBackBean)
                }
            })
        }
    }

    /**
     * 依次检查前一个商品，返回第一个 srcAmount 不低于 targetPrice 的商品，列表最后一项不参与比较
     */
    private fun findProductInfo(targetPrice: Int, productInfos: List<ProductInfo>): ProductInfo? {
        KLog.i(TAG, "findProductInfo on list $productInfos")
        // A two-slot window over the list: on each step leftProduct is the previous item and
        // rightProduct the current one. An item is therefore tested only once its successor is
        // reached.
        var leftProduct: ProductInfo? = null
        var rightProduct: ProductInfo? = null
        for (item in productInfos) {
            leftProduct = rightProduct
            rightProduct = item
            // The first earlier item whose srcAmount is at least the target wins. For [6, 30, 98]
            // and a target of 30: step 2 tests 6 and fails, and step 3 tests 30 and returns it.
            if (leftProduct != null && leftProduct.srcAmount >= targetPrice) {
                return leftProduct
            }
        }
        if (rightProduct == null && leftProduct == null && productInfos.isNotEmpty()) {
            return productInfos[0]
        }
        return null
    }

    /**
     * Opens the wallet screen. forceShowIncome is put as an extra even when it is null, and a null
     * activity starts nothing.
     */
    override fun toChargePage(activity: Activity?, forceShowIncome: Boolean?) {
        val intent = Intent(activity, WalletActivity::class.java).apply {
            putExtra("forceShowIncome", forceShowIncome)
        }
        activity?.startActivity(intent)
    }

    /**
     * Opens the wallet on a given page through the PAGE_INDEX extra, and does nothing for a null
     * context.
     */
    override fun toWallActivity(context: Context?, index: Int) {
        if (context != null) {
            val intent = Intent(context, WalletActivity::class.java).apply {
                putExtra("PAGE_INDEX", index)
            }
            context.startActivity(intent)
        }
    }


    /**
     * Opens the charge UI. It either jumps to the configured H5 page or shows a native wallet
     * dialog, and in the native case it also logs an analytics event. The config refresh is
     * requested first, and the checks below use chargeConfig as it stands once that call returns.
     */
    override fun showChargeDialog(activity: Activity?, callback: IPayCallback<String>?, showMoneyTips: Boolean?, cancelCallback: (() -> Unit)?, attachUid: Long?, source: IPaySource, showGiftDialogCallback: Runnable?) {
        // 检查下钱包配置
        KLog.i(TAG, "showChargeDialog source$source config$chargeConfig")
        // The refresh stores its response in chargeConfig through the repository callback, and its
        // return value is not used here.
        getRechargeConfig(true)

        activity?.let {
            // The H5 route needs a non-empty skipUrl and the CHARGE_USER_H5 switch. If either is
            // missing, the native dialog is shown instead.
            if (chargeConfig?.rechargeConfig?.skipUrl?.isNotEmpty().isTrue() &&
                    AppConfigV2.isEnabled(AppConfigKey.CHARGE_USER_H5)) {
                val link = chargeConfig?.rechargeConfig?.skipUrl
                // The whole suffix goes through URLEncoder, so its & and = characters are
                // percent-encoded. With source value 5 and templateId 7, skipUrl is followed by
                // "%26from%3D5%26pageTemplateId%3D7".
                val jumpUrl = link + URLEncoder.encode("&from=${source.value}&pageTemplateId=${chargeConfig?.rechargeConfig?.templateId}", "utf-8")
                KLog.i(TAG, "showChargeDialog jumpUrl$jumpUrl")
                Axis.getService(IUriService::class.java)?.handlerUri(jumpUrl)
            } else {
                var isFirst = false
                // Only male users can get the first-recharge dialog, and only when the config
                // flags isFirstRecharge. Everyone else gets the plain WalletDialog.
                if (Axis.getService(IUserService::class.java)?.currentIsMale().isTrue()) {
                    isFirst = chargeConfig?.rechargeConfig?.isFirstRecharge.isTrue()
                }
                val dialog: WalletDialog = when (isFirst) {
                    true -> FirstRechargeWalletDialog()
                    false -> WalletDialog()
                }

                // Forwards status, success and failure to the caller. onPayStart is dropped here.
                val chargeCallback = object : IPayCallback<String> {
                    override fun onPayStatus(status: PurchaseStatus?, resultInfo: PayCallBackBean?) {
                        callback?.onPayStatus(status, resultInfo)
                    }

                    override fun onPayStart() {}
                    override fun onSuccess(result: String?, resultInfo: PayCallBackBean?) {
                        callback?.onSuccess(result, resultInfo)
                    }

                    override fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?) {
                        callback?.onFail(code, failReason, resultInfo)
                    }
                }

                // A null attachUid is passed to the dialog as 0.
                dialog.setArgs(showGiftDialogCallback, chargeCallback, showMoneyTips, cancelCallback, attachUid ?: 0)
                dialog.show(it)
                val gender = Axis.getService(IUserService::class.java)?.currentUserInfo?.gender ?: 0
                // Analytics properties: key1 is the gender (0 when unknown), key2 the source
                // value, and key3 is "1" for the first-recharge dialog and "2" otherwise.
                val property = Property().apply {
                    putString("key1", gender.toString())
                    putString("key2", source.value.toString())
                    putString("key3", if (isFirst) "1" else "2")
                }
                // The event is sent only on the native-dialog path, after the dialog is shown. The
                // H5 jump sends nothing.
                Axis.getService(IHiido::class.java)?.sendEvent("21801", "0001", property)
            }
        }
    }

    /**
     * Returns the cached recharge-guide config. Passing true also asks RevenueRepository for a
     * fresh copy, and the callback writes that copy into chargeConfig; null or false only reads
     * the cache.
     */
    override fun getRechargeConfig(needUpdate: Boolean?): GirgirRevenue.GetRechargeGuideResp? {
        if (needUpdate == true) {
            RevenueRepository.getRechargeGuide {
                chargeConfig = it
            }
        }

        // The return value is the field at the moment of return and may not yet include the
        // refresh requested above.
        return chargeConfig
    }

    /**
     * Builds the report params for a purchase with fixed ids: app 46, sid 0, channel 10002 and
     * currency 76. It adds the current uid, token and app versionName, and doHangJob then sets its
     * own from value.
     */
    fun getReportRequestParams(purchaseInfo: PurchaseInfo?): ReportPurchaseReqParams {
        val mReportParams = ReportPurchaseReqParams().apply {
            uid = AuthHelper.getUid()
            token = AuthTokenHelper.getToken("")

            appId = 46
            sid = 0

            usedChannel = 10002
            currencyType = 76

            clientVersion = AppInfo.getInstance(AppContextHolder.getAppContext()).versionName
            this.purchaseInfo = purchaseInfo
        }
        KLog.i(TAG, "getReportRequestParams params$mReportParams")
        return mReportParams
    }

    /**
     * 清理未落单订单
     */
    override fun clearUnConsumeOrder(act: Activity, payType: PayType) {
        // Asks the SDK to clear hanging pay jobs for this pay type. It stops silently when the app
        // pay service is missing or the user is logged out.
        val appPayService: IAppPayService? = Axis.getService(IRevenueService::class.java)!!.getRevenue(46).appPayService
        if (appPayService == null || !AuthHelper.isLogin()) {
            return
        }
        // The result is shown only as a toast: a fixed success text, or the SDK's failure reason.
        appPayService.clearHangJob(act, payType, 0, object : IResult<PurchaseInfo?> {
            override fun onSuccess(result: PurchaseInfo?, resultInfo: PayCallBackBean?) {
                ToastUtil.show("clearUnConsumeOrder success")
            }

            override fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?) {
                KLog.i(TAG, "code:$code,failReason:$failReason")
                ToastUtil.show(failReason)
            }
        })
    }

    /**
     * 尝试落单
     */
    override fun tryConsumePurchaseOrder(act: Activity, payType: PayType, runnable: Runnable) {
        // Checks for a purchase that was paid but not yet consumed. If one exists, it offers the
        // user a retry or feedback through showHasUnConsumePurchaseOrder.
        val appPayService: IAppPayService? = Axis.getService(IRevenueService::class.java)?.getRevenue(46)?.appPayService
        if (appPayService == null || !AuthHelper.isLogin()) {
            return
        }
        // runnable is the caller's continuation. It runs straight away when the check fails or an
        // order is found with no current activity; with an activity it only runs after the user
        // picks feedback in the dialog. With no hanging order it does not run.
        appPayService.hasHangPayJob(act, payType, object : IResult<PurchaseInfo> {
            // The dialog goes on the current foreground activity, not on act, because the SDK can
            // answer after act has gone.
            override fun onSuccess(result: PurchaseInfo?, resultInfo: PayCallBackBean?) {
                val activity = AppContextHolder.getCurrentActivity()
                if (result != null && activity != null) {
                    showHasUnConsumePurchaseOrder(activity, payType, result, runnable)
                } else if (result != null) {
                    runnable.run()
                }
            }

            override fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?) {
                KLog.i(TAG, "hasHangPayJob onFail code=$code,failReason=$failReason")
                runnable.run()
            }
        })
    }

    /**
     * Retries reporting a hanging purchase. Without a network it shows a toast and returns, and
     * the prompt does not come back.
     */
    private fun doHangJob(act: Activity, payType: PayType, purchaseInfo: PurchaseInfo,
                          runnable: Runnable) {
        // Because of this early return, neither the success dialog nor the failure dialog appears
        // when the network is down.
        if (!NetworkUtils.isNetworkAvailable(act)) {
            ToastUtil.show(R.string.revenue_recharge_finish_no_network)
            return
        }
        val appPayService: IAppPayService? = Axis.getService(IRevenueService::class.java)!!.getRevenue(46).appPayService
        if (appPayService == null) {
            return
        }
        // The loading dialog is shown before the report starts. Its cancel button returns the user
        // to the pending-order prompt.
        val loadingDialog = showRechargeLoading(act, payType, purchaseInfo, runnable)
        val params = getReportRequestParams(purchaseInfo)
        // This path marks the report with from = 3.
        params.from = 3
        KLog.i(TAG, "doHangJob $params")
        appPayService.doHangJob(act, params, payType, object : IResult<String?> {
            override fun onSuccess(result: String?, resultInfo: PayCallBackBean?) {
                KLog.i(TAG, "doHangJob onSuccess result=$result")
                // The dialog may already be gone, for example when the user pressed cancel, so it
                // is dismissed only while still attached.
                if (loadingDialog.isAdded) {
                    loadingDialog.dismiss()
                }
                // -1 records that the hanging order was consumed, replacing any feedback timestamp
                // stored earlier.
                Pref.getInstance()!!.putLong(PAY_FAILED_TIME, -1)
                showConsumePurchaseFinished(act)
            }

            override fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?) {
                if (loadingDialog.isAdded) {
                    loadingDialog.dismiss()
                }
                KLog.i(TAG, "doHangJob onFail code=$code,failReason=$failReason")
                // On failure the user can retry, which runs doHangJob again, or pick feedback,
                // which runs runnable.
                showConsumePurchaseFailed(act, payType, purchaseInfo, runnable)
            }
        })
    }

    /**
     * Alive means non-null, not finishing and not destroyed. The dialog helpers below check this
     * first, so they never show on a dead activity.
     */
    private fun isActivityOk(act: Activity?): Boolean {
        if (act == null || act.isFinishing || act.isDestroyed) {
            KLog.i(TAG, "act not alive")
            return false
        }
        return true
    }

    /**
     * Non-cancelable prompt for a pending order. The cancel-side button, labelled retry, runs
     * doHangJob, and the confirm-side button, labelled feedback, stamps PAY_FAILED_TIME and then
     * runs runnable.
     */
    fun showHasUnConsumePurchaseOrder(act: Activity, payType: PayType, purchaseInfo: PurchaseInfo,
                                      runnable: Runnable) {
        if (!isActivityOk(act)) {
            return
        }
        KLog.i(TAG, "showHasUnConsumePurchaseOrder=$act")
        // The cancel and confirm listeners are wired the other way from the usual meaning, because
        // the cancel slot holds the retry action.
        CommonDialog.Builder()
                .setTitle(act.getString(R.string.revenue_tips))
                .setCancelText(act.getString(R.string.revenue_retry))
                .setConfirmText(act.getString(R.string.me_feedback))
                .setMessage(act.getString(R.string.revenue_recharge_retry_unfinished))
                .setCancelable(false)
                .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        doHangJob(act, payType, purchaseInfo, runnable)
                    }
                })
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        // Stores the current epoch milliseconds before handing control back to the
                        // caller's runnable.
                        Pref.getInstance()!!.putLong(PAY_FAILED_TIME, Date().time)
                        runnable.run()
                    }
                })
                .build()
                .show(act)
    }

    /**
     * Blocking progress dialog for the report retry. It is returned so that doHangJob can dismiss
     * it when the SDK answers.
     */
    private fun showRechargeLoading(act: Activity, payType: PayType, purchaseInfo: PurchaseInfo,
                                    runnable: Runnable): CommonDialog {
        KLog.i(TAG, "showRechargeLoading=$act")
        // It cannot be dismissed by back or outside touch. Its only button, cancel, reopens the
        // pending-order prompt rather than stopping the report.
        val commonDialog = CommonDialog.Builder()
                .setTitle(act.getString(R.string.revenue_recharge_fail_retry))
                .setCancelText(act.getString(R.string.cancel))
                .setMessage(act.getString(R.string.revenue_recharge_retry_patient))
                .setShowCancel(true)
                .setCancelable(false)
                .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        // The report started by doHangJob keeps running after cancel, so its
                        // result can still arrive while the prompt is showing.
                        showHasUnConsumePurchaseOrder(act, payType, purchaseInfo, runnable)
                    }
                })
                .build()
        commonDialog.show(act)
        return commonDialog
    }

    /**
     * Final success notice. Its confirm only closes the dialog, and the caller's runnable is not
     * run on this path.
     */
    private fun showConsumePurchaseFinished(act: Activity) {
        if (!isActivityOk(act)) {
            return
        }
        KLog.i(TAG, "showConsumePurchaseFinished=$act")
        CommonDialog.Builder()
                .setTitle(act.getString(R.string.revenue_tips))
                .setConfirmText(act.getString(R.string.ok))
                .setShowConfirm(true)
                .setCancelable(false)
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                    }
                })
                .setMessage(act.getString(R.string.revenue_recharge_retry_succeed))
                .build()
                .show(act)
    }

    /**
     * Same two choices as the pending-order prompt, with a failure message, so the user can keep
     * retrying until it succeeds or they pick feedback.
     */
    private fun showConsumePurchaseFailed(act: Activity, payType: PayType, purchaseInfo: PurchaseInfo,
                                          runnable: Runnable) {
        if (!isActivityOk(act)) {
            return
        }
        KLog.i(TAG, "showConsumePurchaseFailed=$act")
        // Retry again sits on the cancel listener, and feedback on the confirm listener.
        CommonDialog.Builder()
                .setTitle(act.getString(R.string.revenue_tips))
                .setCancelText(act.getString(R.string.revenue_retry))
                .setConfirmText(act.getString(R.string.me_feedback))
                .setCancelable(false)
                .setMessage(act.getString(R.string.revenue_recharge_retry_fail))
                .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        doHangJob(act, payType, purchaseInfo, runnable)
                    }
                })
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        Pref.getInstance()!!.putLong(PAY_FAILED_TIME, Date().time)
                        runnable.run()
                    }
                })
                .build()
                .show(act)
    }

    /**
     * Fetches the agency pay URL over HTTP. The query JSON {"os":1,"appId":40100} is signed as
     * "turnover" followed by the JSON string and sent with fixed values "46" and "1" and the auth
     * token.
     */
    override fun getAgencyPayUrl(callback: IResult<String?>?) {
        val urlCharge: String = ApiUrls.getAgencyPayUrl()
        KLog.i(TAG, "getAgencyPayUrl,url:$urlCharge")

        // put can only throw JSONException, which CrashUtil.tryCatch catches. In that case the
        // body sent is whatever made it into queryObj.
        val queryObj = JSONObject()
        CrashUtil.tryCatch({
            queryObj.put("os", 1)
            queryObj.put("appId", 40100)
        }, {
            it.printStackTrace()
        })
        val queryStr = queryObj.toString()

        // The signed text is the literal prefix "turnover" directly followed by the serialized
        // query, so the JSON must be serialized exactly as it will be sent.
        val sign = HashUtil.sign("turnover$queryStr")
        val token = AuthTokenHelper.getToken("")
        KLog.i(TAG, "getAgencyPayUrl data=$queryStr")
        // The request runs on the IO scheduler, and its result is delivered on the main thread so
        // the callback may touch UI.
        Axis.getService(IHttpService::class.java)?.create<IPayHttpService>(IPayHttpService::class.java)
                ?.getAgencyPayUrl(urlCharge, "46", sign, queryStr, token, "1")
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ data ->
                    KLog.i(TAG, " getAgencyPayUrl result=$data data=$queryStr")
                    // Success requires code 1 and a non-empty agencyPayUrl. Every other reply, and
                    // any stream error, reports onFail with code 0 and the same message.
                    if (data != null && data.code == 1) {
                        if (data.data != null && !TextUtils.isEmpty(data.data?.agencyPayUrl)) {
                            callback?.onSuccess(data.data?.agencyPayUrl, PayCallBackBean())
                        } else {
                            callback?.onFail(0, "getAgencyPayUrl error", PayCallBackBean())
                        }
                    } else {
                        callback?.onFail(0, "getAgencyPayUrl error", PayCallBackBean())
                    }
                }, { e ->
                    KLog.e(TAG, "getAgencyPayUrl error", e)
                    e?.let {
                        KLog.i(TAG, "getAgencyPayUrl error=${it.localizedMessage}")
                    }
                    callback?.onFail(0, "getAgencyPayUrl error", PayCallBackBean())
                })
    }

    /**
     * Fetches an exchange rate for the two currency types with the same signed-query scheme, and
     * passes data.rate to onSuccess.
     */
    override fun queryCurrencyExchangeRate(srcCurrencyType: Int, destCurrencyType: Int, callback: IResult<Int>?) {
        val urlCharge: String = ApiUrls.getCurrencyExchangeRateUrl()
        KLog.i(TAG, "queryCurrencyExchangeRate,url:$urlCharge")

        val queryObj = JSONObject()
        try {
            queryObj.put("srcCurrencyType", srcCurrencyType)
            queryObj.put("destCurrencyType", destCurrencyType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val queryStr = queryObj.toString()

        val sign = HashUtil.sign("turnover$queryStr")
        val token = AuthTokenHelper.getToken("")
        KLog.i(TAG, "queryCurrencyExchangeRate data=$queryStr")

        Axis.getService(IHttpService::class.java)?.create<IPayHttpService>(IPayHttpService::class.java)
                ?.getCurrencyExchangeRate(urlCharge, "46", sign, queryStr, token, "1")
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ data ->
                    KLog.i(TAG, " queryCurrencyExchangeRate result=$data data=$queryStr")
                    // onSuccess is called only for code 1 with non-null data. onFail is called
                    // only from the stream's error handler.
                    if (data != null && data.code == 1) {
                        if (data.data != null) {
                            callback?.onSuccess(data.data?.rate, PayCallBackBean())
                        }
                    }
                }, { e ->
                    KLog.e(TAG, "queryCurrencyExchangeRate error", e)
                    e?.let {
                        KLog.i(TAG, "queryCurrencyExchangeRate error=${it.localizedMessage}")
                    }
                    callback?.onFail(0, "queryCurrencyExchangeRate error", PayCallBackBean())
                })
    }

    /**
     * Fetches an SP amount for account type 3 with the same signed-query scheme, and passes
     * data.amount to onSuccess.
     */
    override fun getSpAmount(callback: IResult<Long>?) {
        val urlCharge: String = ApiUrls.getSpAmountUrl()
        KLog.i(TAG, "getSpAmount,url:$urlCharge")

        val queryObj = JSONObject()
        try {
            // The JSON body becomes {"accountType":3}, and the sign is computed over that exact
            // string.
            queryObj.put("accountType", 3)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val queryStr = queryObj.toString()

        val sign = HashUtil.sign("turnover$queryStr")
        val token = AuthTokenHelper.getToken("")
        KLog.i(TAG, "getSpAmount data=$queryStr")

        Axis.getService(IHttpService::class.java)?.create<IPayHttpService>(IPayHttpService::class.java)
                ?.getSpAmount(urlCharge, "46", sign, queryStr, token, "1")
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ data ->
                    KLog.i(TAG, " getSpAmount result=$data data=$queryStr")
                    // Only a code-1 reply with data reaches the caller here, and failure is
                    // reported only from the error handler.
                    if (data != null && data.code == 1) {
                        if (data.data != null) {
                            callback?.onSuccess(data.data?.amount, PayCallBackBean())
                        }
                    }
                }, { e ->
                    KLog.e(TAG, "getSpAmount error", e)
                    e?.let {
                        KLog.i(TAG, "getSpAmount error=${it.localizedMessage}")
                    }
                    callback?.onFail(0, "getSpAmount error", PayCallBackBean())
                })
    }

    /**
     * Starts a chat-unlock purchase from the IM_PAY_CHARGE_PRODUCT_INFO config through
     * IPayDiffService. firstOpen picks the firstOpen or nofirstOpen product, and any exception in
     * building or starting the request is caught and logged.
     */
    override fun showFlippedChatPayDialog(activity: Activity, firstOpen: Boolean) {
        try {
            KLog.i(TAG, "showFlippedChatPayDialog is firstOpen:$firstOpen")
            //获取payDialog后台下发参数
            val imPayChargeProductInfoData: ImPayChargeProductInfoData? = AppConfigV2.get(AppConfigKey.IM_PAY_CHARGE_PRODUCT_INFO, ImPayChargeProductInfoData::class.java)

            // Without the remote config nothing can be bought, so the user gets a toast and the
            // method returns.
            if (imPayChargeProductInfoData == null) {
                ToastUtil.show(R.string.p2p_chat_pay_default_get_error)
                KLog.i(TAG, "showPayDialog() get product info error")
                return
            }

            // firstOpen true selects the firstOpen product settings, and false selects
            // nofirstOpen.
            val payChargeProductInfo = if (firstOpen) imPayChargeProductInfoData.firstOpen else imPayChargeProductInfoData.nofirstOpen


            // Built fresh for each call and handed to IPayDiffService.pay. The product's expand
            // JSON decides whether a target uid is attached.
            val expandMap: MutableMap<String, Any> = mutableMapOf()
            payChargeProductInfo.expand?.let {
                val json = JSONObject(it)
                // The raw-text contains check comes before parsing the flag. getBoolean throws
                // when isPayCharge is not a boolean, and the outer catch then ends the method
                // before pay is called.
                if (payChargeProductInfo.expand!!.contains("isPayCharge") && json.getBoolean("isPayCharge")) {
                    expandMap["isPayCharge"] = true
                    // The target is the uid of the chat currently open, or 0 when the IM service
                    // is unavailable.
                    expandMap["targetUid"] = Axis.getService(IIMChatService::class.java)?.currentChatUid ?: 0L
                }
            }

            // Shared revenue entries are added last, so on a key clash they replace the
            // isPayCharge or targetUid values.
            expandMap.putAll(getRevenueExpandMap())

            KLog.i(TAG, "expandMap: $expandMap, params: $payChargeProductInfo")
            // Results are only logged and reported. Success also shows a toast and reports
            // ReportCodeURI.PAY with "1000", while failure reports the SDK code as a string.
            Axis.getService(IPayDiffService::class.java)
                    ?.pay(activity, payChargeProductInfo, IMiddlePayService.ChargeSource.ROOM_CHARGE, object : IPayCallback<String> {
                        override fun onPayStart() {
                            KLog.i(TAG, "showFlippedChatPayDialog onPayStart")
                        }

                        override fun onSuccess(result: String?, resultInfo: PayCallBackBean?) {
                            KLog.w(TAG, "showFlippedChatPayDialog success: $result")
                            ToastUtil.show(RuntimeInfo.sAppContext.getString(R.string.purchase_result_successful))
                            Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY, "1000")
                        }

                        override fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?) {
                            KLog.w(TAG, "showFlippedChatPayDialog fail: code=$code, reason=$failReason")
                            Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY, code.toString())
                        }

                        override fun onPayStatus(status: PurchaseStatus?, resultInfo: PayCallBackBean?) {
                            KLog.w(TAG, "showFlippedChatPayDialog onPayStatus: $status")
                        }
                    }, expandMap)
        } catch (e: Exception) {
            KLog.i(TAG, "showPayDialog :${e.stackTrace}")
            e.printStackTrace()
        }
    }

    /**
     * Runs for each ActivityEvent but acts only on OnResume, and only when an award is pending.
     */
    @MessageBinding
    fun onActivityResume(event: ActivityEvent) {
        if (event.status == ActivityStatus.OnResume) {
            mFirstChargeAward?.run {
                val act = event.activity
                KLog.i(TAG, "show first charge award dialog on activity $act resume.")
                // The award is cleared after show, so each award is shown at most once through
                // this path.
                FirstChargeAwardDialog.newInstance(this).show(act)
                mFirstChargeAward = null
            }
        }
    }

    /**
     * Shows the account-delay dialog on the current activity. With no current activity, the event
     * is only logged.
     */
    @MessageBinding
    fun onAccountDelayUnicast(event: AccountDelayEvent) {
        KLog.i(TAG, "onAccountDelayUnicast,message:${event.message}")
        // The event message is logged but not passed to the dialog.
        val app = AppContextHolder.getCurrentActivity()
        app?.let {
            RevenueDialogHelper.showAccountDelayDialog(app)
        }
    }

    /**
     * Receives every Unicast but handles only FirstChargeUniCast from the findYouMission service.
     * All other messages are ignored.
     */
    @MessageBinding
    fun onFirstChargeAwardUnicast(event: Unicast) {
        if ("FirstChargeUniCast" == event.funcName &&
                "findYouMission" == event.serverName) {
            // The payload is parsed as a FindYouMission.FirstChargeUniCast protobuf. Parse errors
            // are not caught here.
            val content = FindYouMission.FirstChargeUniCast.parseFrom(event.message)
            KLog.i(TAG, "onFirstChargeAwardUnicast() content: ${content.prizeToast}. isBackground${AppContextHolder.isBackground()}")
            // The award is stored first, so that if it cannot be shown now, onActivityResume can
            // show it on the next resume.
            mFirstChargeAward = content
            // In the foreground it is shown at once on the top activity and cleared. In the
            // background, or with no top activity, it stays pending.
            if (!AppContextHolder.isBackground()) {
                val activity = AppContextHolder.getTopActivity()
                activity?.let {
                    FirstChargeAwardDialog.newInstance(content).show(it)
                    mFirstChargeAward = null
                }
            }
        }
    }

    /**
     * Dropping the cached config on logout keeps the next account from seeing the previous
     * account's recharge-guide config.
     */
    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) {
        chargeConfig = null
    }

    /**
     * Kick-out clears the cache for the same reason as logout.
     */
    @MessageBinding
    fun onKickOutEvent(event: KickOutEvent) {
        chargeConfig = null
    }
}
