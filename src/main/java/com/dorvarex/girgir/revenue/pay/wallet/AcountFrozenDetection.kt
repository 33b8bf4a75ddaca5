/*
 * Checks whether a user's diamond and gold accounts are frozen and reports the outcome through the
 * shared listener. detection looks up the revenue service, then its pay service, and sends an
 * asynchronous balance query for app 46. The callback turns the two frozen flags into exactly one
 * listener call. Set the listener before calling detection, because every report goes through
 * null-safe calls and is silently dropped when no listener is set.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import com.google.gson.Gson
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.bean.MyBalanceInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.IRevenueService

/**
 * @Description 检测账户是否冻结的外部类
 */
object AcountFrozenDetection {
    private const val TAG = "AcountFrozenDetection"

    /**
     * Single shared slot: results go to whichever listener is set when the asynchronous callback
     * runs, not when detection was called.
     */
    var onDetectionListener: OnDetectionListener? = null

    interface OnDetectionListener {
        companion object {
            /**
             * Codes passed to onFrozen: diamond only, gold only, or both frozen.
             */
            const val FROZEN_DIAMOND = 10000
            const val FROZEN_GOLD = 10001
            const val FROZEN_WALLET = 10002
        }

        /** 账户被冻结 */
        fun onFrozen(type: Int)

        /** 钱包正常 */
        fun onNormal()

        /** 错误 */
        fun onError(reason: String?)
    }

    /**
     * 对账户钻石/金币/账户 进行是否被冻结的检测
     *
     */
    fun detection(uid: Long) {
        val gson = Gson()
        KLog.d(TAG, "checkWallet acountType=\$acountType")
        val revenueService = Axis.getService<IRevenueService>(IRevenueService::class.java)
        if (revenueService == null) {
            onDetectionListener?.onError("无法获取IRevenueService服务")
            return
        }

        // Revenue instance 46 matches the appId set on the request below.
        val iRevenue = revenueService.getRevenue(46)
        // The return inside run exits detection itself, so no query is sent.
        val appPayService = iRevenue.appPayService ?: run {
            onDetectionListener?.onError("无法获取IAppPayService服务")
            return
        }

        val request = QueryCurrencyReqParams()
        // Must be set before queryMyBalance, which reads the finished request.
        request.usedChannel = 10002
        request.uid = uid
        request.appId = 46
        appPayService.queryMyBalance(
            request,
            object : IResult<MyBalanceResult> {
                override fun onSuccess(
                    result: MyBalanceResult?,
                    payCallBackBean: PayCallBackBean?
                ) {
                    KLog.d(TAG, "checkWallet result=${gson.toJson(result)}")
                    if (result == null) {
                        onDetectionListener?.onError("请求成功了，但是没有返回值")
                        return
                    }

                    // An absent account counts as not frozen, through isAcountFrozen's null
                    // receiver.
                    val diamondBalance = result.getMyBalance(76)
                    val goldBalance = result.getMyBalance(77)
                    // The four following conditions are mutually exclusive and cover every
                    // combination; for example, diamond frozen with gold normal gives only
                    // onFrozen(FROZEN_DIAMOND).
                    val isDiamondFrozen = diamondBalance.isAcountFrozen()
                    val isGoldFrozen = goldBalance.isAcountFrozen()
                    // 钻石被冻结
                    if (isDiamondFrozen && !isGoldFrozen) {
                        onDetectionListener?.onFrozen(OnDetectionListener.FROZEN_DIAMOND)
                    }
                    // 金币被冻结
                    if (isGoldFrozen && !isDiamondFrozen) {
                        onDetectionListener?.onFrozen(OnDetectionListener.FROZEN_GOLD)
                    }
                    // 两个都被冻结
                    if (isDiamondFrozen && isGoldFrozen) {
                        onDetectionListener?.onFrozen(OnDetectionListener.FROZEN_WALLET)
                    }
                    // 没被冻结
                    if (!isDiamondFrozen && !isGoldFrozen) {
                        onDetectionListener?.onNormal()
                    }
                }

                // Query failures reach the listener as onError, carrying the code and reason.
                override fun onFail(code: Int, failReason: String, payCallBackBean: PayCallBackBean?) {
                    KLog.d(TAG, "queryMyBalance  fail$failReason")
                    onDetectionListener?.onError("网络请求出错，code=$code,原因: $failReason")
                }
            })
    }

    private fun MyBalanceInfo.Account?.isAcountFrozen(): Boolean {
        // Only the value 1 means frozen; any other value, or a null account, returns false.
        return (this?.accountFrozen == 1)
    }

}
