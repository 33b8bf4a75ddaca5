/*
 * Shows the user's diamond balance, hosts a child charge-list fragment, and lets the user pick
 * WeChat or Alipay and start a purchase for the selected product through IPayUIService. The
 * fragment passes itself as the IPayCallback, so pay results return here and are reported as
 * codes. While the view exists it is subscribed to the Sly message bus, and wallet-update and
 * charge events re-read the balance. The balance is read in a lifecycleScope coroutine and written
 * straight into the view. A purchase also needs the agreement checkbox to be selected; the
 * checkbox starts selected.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.commonresource.bean.ApiUrls
import com.dorvarex.girgir.feedback.ExtendFeedbackPack
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.url.api.IUrlProviderService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.simpleui.util.SpannableUtil
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.message.CurrencyChargeEvent
import tv.athena.revenue.api.message.PackageWalletUpdateEvent
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.util.NetworkUtils
import tv.athena.util.view.ViewClickUtil

/**
 * Implements IPayCallback<String> so that each pay call started from the confirm button reports
 * its start, failure and success back to this same instance.
 */
class DiamondFragment : Fragment(), IPayCallback<String> {
    /**
     * 支付渠道 微信 ture 支付宝 false
     */
    var payChannelIsWeiXin = true

    /**
     * 当前选中的商品信息
     */
    private var currentProductInfo: ProductInfo? = null

    /**
     * The view is inflated with attachToRoot false because the fragment manager attaches the
     * returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(2131428109, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subscription is tied to the view lifetime because the handlers below call
        // requireView(), which throws once the view is gone; it must stay paired with unSubscribe
        // in onDestroyView.
        Sly.instance.subscribe(this)
        //充值列表
        val chargeListGridFragment = ChargeListGridFragment.newInstance(IMiddlePayService.ChargeSource.WALLET_CHARGE)
        // The tag "ChargeListGridFragment" is looked up again in the confirm handler and in
        // trackConsumeEvent, so all three strings must match. commitAllowingStateLoss lets the
        // commit go through even if state was already saved.
        childFragmentManager.beginTransaction().replace(R.id.fl_diamond, chargeListGridFragment, "ChargeListGridFragment").commitAllowingStateLoss()
        //请求余额
        getUserAccountBalance()

        //点击流水
        view.findViewById<View>(R.id.tv_history).setOnClickListener {
            val activity = getActivity() as Activity
            // Without a network connection only a toast is shown, and the history web page is not
            // opened.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtil.show(2131690699)
                return@setOnClickListener
            }
            val historyUrl = ApiUrls.getDiamondHistoryUrl()
            val title = activity.resources.getString(2131691155)
            Axis.instance.getService(IWebViewService::class.java)?.go(activity, historyUrl, title = title)
        }

        //点击微信
        view.findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.let {
            ViewClickUtil.setClickListener(it) {
                // Each channel handler gives one option the selected background and the other the
                // unselected one. It also sets the flag that the confirm button reads when it
                // picks the PayType.
                requireView().findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.setBackgroundResource(2131165380)
                requireView().findViewById<ConstraintLayout>(R.id.cl_alipay)?.setBackgroundResource(2131165379)
                payChannelIsWeiXin = true
            }
        }
        //点击支付宝
        view.findViewById<ConstraintLayout>(R.id.cl_alipay)?.let {
            ViewClickUtil.setClickListener(it) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_alipay)?.setBackgroundResource(2131165380)
                requireView().findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.setBackgroundResource(2131165379)
                payChannelIsWeiXin = false
            }
        }
        //默认选中微信支付
        view.findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.performClick()
        //确认支付
        view.findViewById<TextView>(R.id.tv_sure_pay)?.let {
            ClickHelper.onClick(it) {
                // Only an explicit false blocks payment; if iv_privacy is not found, null == false
                // is false and the purchase goes ahead.
                if (view.findViewById<ImageView>(R.id.iv_privacy)?.isSelected == false) {
                    ToastUtil.show(getString(2131690867))
                    return@onClick
                }
                val chargeListGridFragmentByTag = childFragmentManager.findFragmentByTag("ChargeListGridFragment") as? ChargeListGridFragment
                val info = chargeListGridFragmentByTag?.selectProductInfo
                // This is assigned before the null check, so tapping confirm with nothing selected
                // also clears any earlier selection.
                currentProductInfo = info
                // Falls back to WALLET_CHARGE when the child fragment is missing or its chargeFrom
                // is null.
                val source = chargeListGridFragmentByTag?.chargeFrom ?: IMiddlePayService.ChargeSource.WALLET_CHARGE
                if (info == null) {
                    ToastUtil.show("请选择一个支付档位")
                    return@onClick
                }
                // The loading dialog is shown on the application context before the pay call, so
                // it appears even when no IPayUIService is registered.
                DialogHelper.showLoading(AppContextHolder.instance.getContext(), 2000)

                // The two branches differ only in PayType. If the service lookup returns null, no
                // payment starts and no callback arrives.
                if (payChannelIsWeiXin) {
                    Axis.instance.getService(IPayUIService::class.java)?.pay(
                        requireActivity(),
                        PayType.WECHAT_PAY,
                        info,
                        source,
                        this,
                        null
                    )
                } else {
                    Axis.instance.getService(IPayUIService::class.java)?.pay(
                        requireActivity(),
                        PayType.ALI_PAY,
                        info,
                        source,
                        this,
                        null
                    )
                }
            }
        }


        rechargeProtocol()
    }

    private fun rechargeProtocol() {

        // The checkbox starts selected, so the agreement gate passes by default. Tapping the row
        // or the first text span toggles it.
        requireView().findViewById<ImageView>(R.id.iv_privacy)?.isSelected = true
        requireView().findViewById<LinearLayout?>(R.id.ll_privacy)?.setOnClickListener {
            requireView().findViewById<ImageView>(R.id.iv_privacy).isSelected = !requireView().findViewById<ImageView>(R.id.iv_privacy).isSelected
        }

        val str = requireView().findViewById<TextView>(R.id.tv_privacy)
        str?.let {
            // A transparent highlight colour hides the tap highlight that a ClickableSpan would
            // otherwise leave on the text.
            it.setHighlightColor(Color.TRANSPARENT)
            // Each span overrides updateDrawState without calling super, so only the colour set
            // here is applied and the default link underline is not drawn. The first span toggles
            // the checkbox; the second opens the recharge agreement URL in a web view.
            it.text = SpannableUtil.newInstance().append(getString(2131690872), object : ClickableSpan() {
                override fun onClick(v: View) {
                    requireView().findViewById<ImageView>(R.id.iv_privacy).isSelected = !requireView().findViewById<ImageView>(R.id.iv_privacy).isSelected
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(requireContext(), 2131034736)
                }
            }).append(getString(2131691621), object : ClickableSpan() {
                override fun onClick(v: View) {
                    Axis.instance.getService(IWebViewService::class.java)?.go(activity, Axis.instance.getService(IUrlProviderService::class.java)?.getRechargeAgreement())
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(requireContext(), 2131034332)
                }
            }).build()
        }
        requireView().findViewById<TextView>(R.id.tv_privacy)?.let {
            AccountStateHelper.enableLinkClick(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Sly.instance.unSubscribe(this)
    }


    private fun getUserAccountBalance() {
        KLog.info("DiamondFragment", "getUserAccountBalance")
        // The coroutine runs in lifecycleScope, so it is cancelled when the fragment is destroyed.
        // If no IPayUIService is registered, the balance shows "0".
        lifecycleScope.launch {
            val tvGpBalance = requireView().findViewById<TextView>(R.id.tv_gp_balance)
            val payUIService = Axis.instance.getService(IPayUIService::class.java)
            if (payUIService == null) {
                tvGpBalance.text = "0"
                return@launch
            }
            val getUserAccountResult = payUIService.getUserAccount()

            //货币类型 76 的可用余额
            val recharge = getUserAccountResult?.accountList?.firstOrNull {
                it.currencyType == 76
            }?.let {
                (it.amount - it.freezed).toString()
            } ?: "0"
            tvGpBalance.setText(recharge)
        }
    }

    /**
     * 订阅消息处理 更新余额
     */
    @MessageBinding
    fun onPackageWalletUpdateEvent(packageWalletUpdateEvent: PackageWalletUpdateEvent) {
        KLog.info("DiamondFragment", "onPackageWalletUpdateEvent success")
        // Any wallet update message triggers a fresh balance read rather than using the event's
        // contents.
        getUserAccountBalance()
    }

    /**
     * 支付消耗成功
     */
    @MessageBinding
    fun onPayConsumeConfirmEvent(chargeEvent: CurrencyChargeEvent?) {
        // A null event is only logged; the balance is not refreshed.
        if (chargeEvent == null) {
            KLog.info("DiamondFragment", "充值失败！")
        } else {
            KLog.info("DiamondFragment", "充值广播成功！CurrencyChargeMessage:value = " + chargeEvent.message.toString())
            getUserAccountBalance()
            // The work runs one post later on a view of this fragment. isAdded is rechecked inside
            // because the fragment may have been removed meanwhile, and trackConsumeEvent uses
            // childFragmentManager, which needs the fragment to be attached.
            requireView().findViewById<TextView>(R.id.tv_history)?.postDelayed({
                if (!isAdded) {
                    KLog.info("DiamondFragment", "trackConsumeEvent not added")
                    return@postDelayed
                }
                trackConsumeEvent(chargeEvent.message.expand)
            }, 1000)
            // Sends a fixed event id and values for every non-null charge event, without waiting
            // for the delayed tracking.
            Axis.instance.getService(IHiido::class.java)?.sendEvent("21803", "0001", "6")
        }
    }

    private fun trackConsumeEvent(expand: String?) {
        // A null expand payload skips parsing, logging and the toast.
        expand ?: return
        // A malformed JSON string throws inside the first lambda and is only logged by the second
        // one, so no toast is shown. Missing keys default to false or to an empty string. For
        // example, {"firstCharge":true} logs isFirstCharge:true, isFirstConfigRecharge:false and
        // an empty amount.
        CrashGuard.instance.runSafely({
            val jsonObject = JSONObject(expand)
            val isFirstCharge = jsonObject.optBoolean("firstCharge", false)
            val isFirstConfigRecharge = jsonObject.optBoolean("firstConfigRecharge", false)
            val firstConfigRechargeAmount = jsonObject.optString("offerAmount", "")
            KLog.info("DiamondFragment", "$expand isFirstCharge:$isFirstCharge isFirstConfigRecharge:$isFirstConfigRecharge firstConfigRechargeAmount:$firstConfigRechargeAmount")
            ToastUtil.show(2131691056)

            val chargeListGridFragmentByTag = childFragmentManager.findFragmentByTag("ChargeListGridFragment") as? ChargeListGridFragment
            chargeListGridFragmentByTag?.productItemList
        }, {
            KLog.info("DiamondFragment", "parse expand fail", it)
        })
    }


    override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
        // Failure reports the SDK's own code under ReportCodeURI.PAY and records a feedback pack,
        // using an empty string when failReason is null.
        KLog.debug(TAG, "onFail, code: $code, reason: $failReason")
        Axis.instance.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY, code.toString())
        Axis.instance.getService(IFeedbackLogService::class.java)?.addExtendFeedbackPack(
            ExtendFeedbackPack(
                ExtendFeedbackPack.instance.payFailType(),
                code,
                failReason ?: ""
            )
        )
    }

    override fun onPayStart() {
        KLog.debug(TAG, "onPayStart")
    }

    override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
    }

    override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
        KLog.debug(TAG, "onSuccess, result: $result")
        // Success is always reported under PAY with the fixed code "1000", while onFail reports
        // the code it receives.
        Axis.instance.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY, "1000")
    }

    companion object {
        private const val TAG = "DiamondFragment"
    }
}
