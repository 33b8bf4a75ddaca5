/*
 * Runs an Alipay payment off the calling thread and reports the outcome to an IPayCallback on the
 * Android main thread. pay passes payloadExtra through transToAliPayInfo, gives a non-empty result
 * and a non-null activity to PayTask.payV2, and reduces the returned map through parseResult. A
 * success status is emitted into the Single, and every other case becomes an error. The subscriber
 * logs each error and reports it as onFail(-1).
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils

import androidx.annotation.Keep

import com.alipay.sdk.app.PayTask
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

/**
 * 调起阿里支付
 * **/
object RevenueAlipayService {
    /**
     * 调起阿里支付
     * **/
    @SuppressLint("CheckResult")
    fun pay(
        orderId: Long,
        activity: Activity?,
        payloadExtra: String?,
        payCallBack: IPayCallback<PurchaseInfo>?
    ) {
        var payStatus: PayStatus
        // The blocking payV2 call runs inside this body, so subscribeOn(Schedulers.io()) below
        // keeps it off the caller's thread.
        Single.create<PayStatus> { emitter ->
            val payInfo = transToAliPayInfo(payloadExtra)
            // A null or empty payload, or a null activity, skips the payment and goes straight to
            // the error branch.
            if (!TextUtils.isEmpty(payInfo) && activity != null) {
                val alipay = PayTask(activity)
                // If payV2 returns a map without a resultStatus key, the PayResult keeps its
                // default "-1", so the payment counts as a failure.
                val payResult = parseResult(alipay.payV2(payInfo, false))
                //ret 9000 is success.
                payStatus = if (payResult.resultStatus == "9000") {
                    PayStatus.PAY_SUCCESS
                } else {
                    PayStatus.PAY_FAIL
                }
                if (payStatus == PayStatus.PAY_SUCCESS) {
                    emitter.onSuccess(payStatus)
                } else {
                    // Errors are emitted only while the subscriber is still attached.
                    if (!emitter.isDisposed) {
                        emitter.onError(Throwable(("alipay exception")))
                    }
                }
            } else {
                if (!emitter.isDisposed) {
                    emitter.onError(Throwable("transToAliPayInfo exception"))
                }
            }
        }.onErrorResumeNext {
            // Re-emits the same throwable unchanged, so the subscriber's error handler below
            // receives it.
            SingleSource<PayStatus> { observer -> observer.onError(it) }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it) {
                    PayStatus.PAY_SUCCESS -> {
                        // Success is reported with a PurchaseInfo built from two empty strings.
                        payCallBack?.onSuccess(
                            PurchaseInfo(
                                "",
                                ""
                            ), null
                        )
                    }
                    PayStatus.PAY_CANCEL -> {
                        payCallBack?.onFail(-2, "取消支付", null)
                    }
                    else -> {
                        payCallBack?.onFail(-1, "支付异常", null)
                    }
                }
            }) {
                // Every error ends here, whether the pay info was missing, the status was not
                // success or payV2 threw. Each is reported as code -1.
                RLog.error("RevenueAlipayService", "sendPay ${it.message}", it)
                payCallBack?.onFail(-1, "支付异常", null)
            }
    }

    @JvmStatic
    /**
     * 转换为支付串
     */
    fun transToAliPayInfo(payloadExtra: String?): String? {
        // Returns payloadExtra unchanged when it is non-empty and null otherwise, so both "" and
        // null yield null.
        return try {
            RLog.debug("RevenueAlipayService", "payload=$payloadExtra")
            var payUrl: String? = null
            if (!TextUtils.isEmpty(payloadExtra)) {
                payUrl = payloadExtra
                RLog.debug("RevenueAlipayService", "payUrl=$payUrl")
            }
            payUrl
        } catch (e: Exception) {
            RLog.error("RevenueAlipayService", "transToAliPayInfo ${e.message}", e)
            null
        }
    }

    @JvmStatic
    /**
     * 解析支付结果字段
     */
    fun parseResult(payResult: Map<String, String>?): PayResult {
        // Starts from status "-1", so any key that is absent keeps its failure default, and a null
        // map returns these defaults.
        val result = PayResult("-1", "失败", "")
        if (payResult != null) {
            val keySet: Set<String> = payResult.keys
            // Only resultStatus, result and memo are copied; any other key is ignored.
            for (key in keySet) {
                when {
                    TextUtils.equals(key, "resultStatus") -> {
                        result.resultStatus = payResult[key]
                    }
                    TextUtils.equals(key, "result") -> {
                        result.result = payResult[key]
                    }
                    TextUtils.equals(key, "memo") -> {
                        result.memo = payResult[key]
                    }
                }
            }
        }
        return result
    }

    @Keep
    data class PayResult(var resultStatus: String?, var result: String?, var memo: String?)

    @Keep
    enum class PayStatus {
        GET_PAY_INFO_SUCCESS, GET_PAY_INFO_FAIL, PAY_SUCCESS, PAY_FAIL, PAY_CANCEL
    }
}
