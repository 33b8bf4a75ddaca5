/*
 * Shows a bottom-docked recharge dialog. A child ChargeListGridFragment lists the product tiers,
 * two rows choose WeChat or Alipay, and the confirm button starts payment through IPayUIService
 * with this dialog as the IPayCallback. The payment callbacks hide the loading overlay, pass the
 * result on to the listener given to setArgs, and report a result code. The recharge is confirmed
 * separately by a PayConsumeConfirmEvent that arrives through Sly, which is subscribed in onCreate
 * and unsubscribed in onDestroy. That event refreshes the balance, runs the gift callback, gives
 * first-charge feedback parsed from the event's JSON, and dismisses the dialog.
 */
package com.dorvarex.girgir.revenue.pay.wallet.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.girgir.proto.nano.GirgirRevenue
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.TypefaceUtils as FontUtils
import com.dorvarex.girgir.commonresource.util.NumberFormatter as NumberFormatUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues
import com.dorvarex.girgir.framework.crash.CrashGuard as SafeRunner
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.AppContextHolder as ContextHolder
import com.dorvarex.girgir.framework.util.DensityUtils
import com.dorvarex.girgir.framework.util.LayoutUtils
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.widget.ClickHelper as ClickUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper as LoadingDialogUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.currentUserInfo
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.CloseGiftDialogEvent
import com.dorvarex.girgir.revenue.pay.vip.RevenueRepository
import com.dorvarex.girgir.revenue.pay.wallet.ChargeListGridFragment
import com.dorvarex.girgir.revenue.pay.wallet.WalletViewModel
import com.dorvarex.girgir.revenue.pay.wallet.cache.WalletCache
import com.dorvarex.girgir.schemalaunch.IUriService
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

import kotlinx.coroutines.launch

import org.json.JSONObject

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.event.PayConsumeConfirmEvent
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.util.view.ViewUtils

import com.jxenternet.honeylove.R

/**
 * 充值弹窗
 *
 * @property currentProductInfo [ProductInfo]?
 * @property mViewModel [WalletViewModel]
 * @property cancelCallback Function0<Unit>?
 */
open class WalletDialog : BaseDialog(), IPayCallback<String> {

    private val mViewModel by viewModels<WalletViewModel>()
    /**
     * Read once in onViewCreated, so setArgs must run before the view is created. Only a value
     * that BooleanUtils.isTrue accepts shows the video-chat tips line.
     */
    private var mShowMoneyTips: Boolean? = null

    /**
     * Caller's listener: onPayStart, onSuccess and onFail are relayed to it, but onPayStatus is
     * not.
     */
    private var mPayCallback: IPayCallback<String>? = null

    /**
     * Runs after a confirmed recharge, and only when the balance refresh got a response.
     */
    private var mShowGiftDialogCallback: Runnable? = null

    /**
     * Set when the confirm button is pressed and kept, so trackConsumeEvent can tell the grid
     * fragment which product's first-recharge flag to refresh.
     */
    var currentProductInfo: ProductInfo? = null

    /**
     * Invoked both when the root view is tapped and when the framework cancels the dialog.
     */
    private var cancelCallback: (() -> Unit)? = null

    /**
     * True selects PayType.WECHAT_PAY and false selects ALI_PAY. The two payment-row click
     * handlers flip it.
     */
    var payChannelIsWeiXin = false

    override fun getTagName(): String {
        return TAG
    }

    private val mHomeService: IHomeService? get() = Axis.getService(IHomeService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.subscribe(this)
    }

    /**
     * Stores the caller's hooks, which are read later in onViewCreated, in the pay callbacks and
     * on cancel, so it has to be called before the dialog is shown.
     */
    fun setArgs(
        showGiftDialogCallback: Runnable?,
        callback: IPayCallback<String>?,
        showMoneyTips: Boolean? = null,
        cancelCallback: (() -> Unit)? = null,
        attachUid: Long = 0
    ) {
        this.mShowGiftDialogCallback = showGiftDialogCallback
        this.mPayCallback = callback
        this.mShowMoneyTips = showMoneyTips
        this.cancelCallback = cancelCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent window background means only the inflated layout draws inside the
        // window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because it adds the grid fragment under the tag that the
        // confirm button later looks up.
        initView()
        getUserAccountBalance()
        getRechargeGuide()
        initVideoChatMoneyTips()
        // The WeChat highlight set here is overridden by initClickListener, whose synthetic Alipay
        // click leaves Alipay selected and payChannelIsWeiXin false.
        initDefaultPayType()
        initClickListener()
        // Applies a guide saved from an earlier response, so the banner can appear before the
        // request started by getRechargeGuide comes back.
        initRechargeCache()
    }

    private fun initRechargeCache() {
        val rechargeGuideCache = WalletCache.getInstance().getRechargeGuideCache()
        if (null != rechargeGuideCache) {
            showRechargeGuideView(rechargeGuideCache)
        }
    }

    private fun initClickListener() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.let {
            // Selecting one row resets the other row's background, so one row looks selected and
            // the flag matches it.
            ViewUtils.onClick(it) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.setBackgroundResource(R.drawable.bg_wallet_pay_type_select)
                payChannelIsWeiXin = true
                requireView().findViewById<ConstraintLayout>(R.id.cl_alipay)?.setBackgroundResource(R.drawable.bg_wallet_pay_type_normal)
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_alipay)?.let {
            ViewUtils.onClick(it) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_alipay)?.setBackgroundResource(R.drawable.bg_wallet_pay_type_select)
                payChannelIsWeiXin = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.setBackgroundResource(R.drawable.bg_wallet_pay_type_normal)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_sure_pay)?.let { tv ->
            ClickUtils.setClickListener(tv) {
                // Found by the tag used in initView. If the fragment is absent, the product is
                // null and the toast branch returns without paying.
                val fragment =
                    childFragmentManager.findFragmentByTag("ChargeListGridFragment") as? ChargeListGridFragment
                currentProductInfo = fragment?.getSelectProductInfo()

                // Falls back to WALLET_CHARGE when there is no fragment or it reports no source.
                val source = fragment?.getChargeFrom() ?: IMiddlePayService.ChargeSource.WALLET_CHARGE
                if (currentProductInfo == null) {
                    ToastUtils.showToast("请选择一个支付档位")
                    return@setClickListener
                }
                // Shows the loading overlay with a 2000 ms argument. onSuccess or onFail hides it
                // again.
                LoadingDialogUtils.showLoading(ContextHolder.getContext(), 2000L)
                if (payChannelIsWeiXin) {
                    // Passes this dialog as the callback, so results return through onPayStart,
                    // onSuccess and onFail below.
                    Axis.getService(IPayUIService::class.java)?.pay(requireActivity(), PayType.WECHAT_PAY, currentProductInfo!!, source, this, null)
                } else {
                    Axis.getService(IPayUIService::class.java)?.pay(requireActivity(), PayType.ALI_PAY, currentProductInfo!!, source, this, null)
                }
            }
        }
        // Runs the Alipay click handler once at setup: Alipay ends up selected, WeChat is reset to
        // normal, and the flag is false.
        requireView().findViewById<ConstraintLayout>(R.id.cl_alipay)?.performClick()
    }

    override fun onSuccess(result: String, payCallBackBean: PayCallBackBean?) {
        KLog.info(TAG, "支付成功, result: $result")
        LoadingDialogUtils.hideLoading(ContextHolder.getContext())
        mPayCallback?.onSuccess(result, payCallBackBean)
        Axis.getService(IReportCode::class.java)?.let {
            // Success always reports the fixed code "1000". onFail reports the numeric failure
            // code as a string instead, so -1 becomes "-1".
            it.report(ReportCodeURI.PAY, "1000")
        }
    }

    override fun onFail(code: Int, failReason: String, payCallBackBean: PayCallBackBean?) {
        KLog.info(TAG, "onFail code=$code, failReason =$failReason")
        LoadingDialogUtils.hideLoading(ContextHolder.getContext())
        mPayCallback?.onFail(code, failReason, payCallBackBean)
        Axis.getService(IReportCode::class.java)?.let {
            it.report(ReportCodeURI.PAY, code.toString())
        }
    }

    /**
     * Status updates are ignored and are not forwarded to mPayCallback.
     */
    override fun onPayStatus(purchaseStatus: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
    }

    override fun onPayStart() {
        mPayCallback?.onPayStart()
        KLog.info(TAG, "支付开始")
        // Shows the overlay again at pay start, which follows the call already made on the confirm
        // click.
        LoadingDialogUtils.showLoading(ContextHolder.getContext(), 2000L)
    }

    private fun initDefaultPayType() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.setBackgroundResource(R.drawable.bg_wallet_pay_type_select)
    }

    private fun initVideoChatMoneyTips() {
        if (BooleanUtils.isTrue(mShowMoneyTips)) {
            requireView().findViewById<TextView>(R.id.tv_vc_tips)?.let { BooleanUtils.show(it) }
        } else {
            requireView().findViewById<TextView>(R.id.tv_vc_tips)?.let { BooleanUtils.hide(it) }
        }
    }

    /**
     *
     * 礼物框关闭
     * @param closeGiftDialogEvent 关闭事件 [CloseGiftDialogEvent]
     */
    @MessageBinding
    fun onEvent(closeGiftDialogEvent: CloseGiftDialogEvent) {
        // Any gift-dialog close event also closes this dialog. dismissAllowingStateLoss does not
        // throw if the host has already saved its state.
        dismissAllowingStateLoss()
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    override fun onPause() {
        super.onPause()
        // Zero clears the window animations, so any window transition after pausing runs without
        // animation.
        dialog?.window?.setWindowAnimations(0)
    }

    private fun initView() {
        val userService = Axis.getService(IUserService::class.java)
        // Gender falls back to 0 when the user service or its user info is missing. The value is
        // sent as the event's third argument.
        val sex = userService?.currentUserInfo?.gender ?: 0

        Axis.getService(IHiido::class.java)?.sendEvent("21801","0001","$sex")

        // The tag here must match the lookups in the confirm handler and in trackConsumeEvent.
        val fragment = ChargeListGridFragment.newInstance(IMiddlePayService.ChargeSource.ROOM_CHARGE)
        childFragmentManager.beginTransaction()
            .replace(
                R.id.fl_charge,
                fragment,
                "ChargeListGridFragment"
            )
            .commitAllowingStateLoss()
        // Fires for taps on the root that no child view consumes. It dismisses and then notifies
        // cancelCallback, the same hook used by the framework cancel path.
        view?.setOnClickListener {
            dismissAllowingStateLoss()
            onCancel()
        }
        LayoutUtils.setSize(
            requireView().findViewById<ImageView>(R.id.iv_gift_bag),
            DensityUtils.ratioToPx(0.19444445f)
        )
        requireView().findViewById<TextView>(R.id.tv_have_diamond)?.typeface = FontUtils.getTypeface("DINCond-Black.otf")
    }

    private fun getUserAccountBalance(callback: ((Boolean) -> Unit)? = null) {
        // lifecycleScope ties the coroutine to the fragment's lifecycle, so it is cancelled on
        // destroy and getUserAccount may suspend inside it.
        lifecycleScope.launch {

            val balanceResponse = Axis.getService(IPayUIService::class.java)?.getUserAccount()

            // Shows the amount of the first account whose currencyType is 76. A missing response,
            // a missing list or no match all show 0.
            requireView().findViewById<TextView>(R.id.tv_have_diamond)?.text =
                NumberFormatUtils.formatNumber(
                    balanceResponse?.accountList?.firstOrNull { it.currencyType == 76 }?.amount ?: 0L
                )

            // True only means a response arrived, even when no matching account was found.
            callback?.invoke(balanceResponse != null)
        }
    }

    private fun getRechargeGuide() {
        RevenueRepository.getRechargeGuide(object : IDataCallback<GirgirRevenue.RechargeGuideInfo?> {
            override fun onDataLoaded(result: GirgirRevenue.RechargeGuideInfo?) {
                KLog.info(TAG, "getFistChargeGiftBag $result")
                // Cached before the attached check, so the result is kept even if this dialog has
                // already gone.
                WalletCache.getInstance().setRechargeGuideCache(result)
                // With a null result or a detached fragment the banner is hidden. view?. avoids
                // touching a view that no longer exists.
                if (isAdded && result != null) {
                    showRechargeGuideView(result)
                } else {
                    view?.findViewById<ImageView>(R.id.iv_gift_bag)?.visibility = View.GONE
                    KLog.info(TAG, "getFistChargeGiftBag has destroy dialog")
                }
            }

            // On error the banner keeps whatever the cached guide showed.
            override fun onDataNotAvailable(errorCode: Int, desc: String) {
            }
        })
    }

    /**
     * Makes the banner visible, loads iconUrl into it and sends taps to skipUrl through
     * IUriService. It uses requireView, so callers need a live view.
     */
    private fun showRechargeGuideView(result: GirgirRevenue.RechargeGuideInfo) {
        requireView().findViewById<ImageView>(R.id.iv_gift_bag)?.visibility = View.VISIBLE
        GlideUtils.loadImage(requireView().findViewById<ImageView>(R.id.iv_gift_bag), result.iconUrl)
        requireView().findViewById<ImageView>(R.id.iv_gift_bag)?.setOnClickListener {
            Axis.getService(IUriService::class.java)?.handlerUri(result.skipUrl)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the CustomDialog style with no title. An outside touch cancels the dialog, which
        // leads to onCancel(dialog) below.
        val mDialog = Dialog(requireActivity(), R.style.CustomDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            // Bottom gravity with match-parent width and wrap-content height docks the dialog as a
            // full-width sheet at the screen bottom.
            window!!.attributes = window!!.attributes.apply {
                gravity = Gravity.BOTTOM

                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }

        return mDialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the event delivery started in onCreate, so the binder no longer calls into a
        // destroyed fragment.
        Sly.unSubscribe(this)
    }

    private fun onCancel() {
        cancelCallback?.invoke()
    }

    /**
     * A framework cancel, from back press or outside touch, notifies cancelCallback as well.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancel()
    }

    /**
     * 是否横屏
     */
    private fun isScreenLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    @MessageBinding
    fun onPayConsumeConfirmEvent(currencyChargeMessage: PayConsumeConfirmEvent?) {
        // A null event is logged and otherwise ignored, and the dialog stays open.
        if (currencyChargeMessage == null) {
            KLog.info(TAG, "充值失败！")
            return
        }

        KLog.info(TAG, "充值广播成功！" + "CurrencyChargeMessage:value = ${currencyChargeMessage.message}")
        // The balance is re-read first. The gift callback and first-charge handling run only when
        // a response came, but the dialog is dismissed either way.
        getUserAccountBalance { result ->
            if (result) {
                mShowGiftDialogCallback?.run()
                // Runs before the dismiss below because it needs the fragment attached for
                // getString and childFragmentManager.
                trackConsumeEvent(currencyChargeMessage.message.expand)
            }

            dismissAllowingStateLoss()

        }
    }

    private fun trackConsumeEvent(expand: String?) {
        // Returns without any feedback if the fragment is already detached.
        if (!isAdded) return
        // expand is JSON from the charge message. {"firstConfigRecharge":true,"offerAmount":"10"}
        // gives the bonus toast with 10 and a flag refresh on the grid, {"firstCharge":true} gives
        // only the dialog, and {} gives the plain success toast.
        if (expand != null) {
            // The second lambda logs the throwable it receives, for example from malformed JSON,
            // so a bad payload only skips this feedback.
            SafeRunner.runSafely({
                val jsonObject = JSONObject(expand)
                // Missing keys default to false, and a missing offerAmount defaults to an empty
                // string.
                val isFirstCharge = jsonObject.optBoolean("firstCharge", false)
                val isFirstConfigRecharge = jsonObject.optBoolean("firstConfigRecharge", false)
                val firstConfigRechargeAmount = jsonObject.optString("offerAmount", "")

                KLog.info(TAG, "$expand isFirstCharge:$isFirstCharge isFirstConfigRecharge:$isFirstConfigRecharge firstConfigRechargeAmount:$firstConfigRechargeAmount")
                if (isFirstCharge) {
                    CommonDialog.Builder()
                        .title(getString(R.string.revenue_tips))
                        .content(getString(R.string.first_charge_bag_success))
                        .singleButton(true)
                        .confirmText(getString(R.string.confirm))
                        .build()
                        .show(ContextHolder.getContext())
                }

                // The bonus toast wins over the plain one. The plain success toast appears only
                // when neither flag is set, because the first-charge dialog already confirms
                // success.
                if (isFirstConfigRecharge) {
                    ToastUtils.showToast(String.format(ResourceValues.getString(R.string.first_charge_bonus_toast), firstConfigRechargeAmount))
                } else {
                    if (!isFirstCharge) {
                        ToastUtils.showToast(R.string.recharge_success)
                    }
                }

                val chargeListGridFragment = childFragmentManager.findFragmentByTag("ChargeListGridFragment")
                // Only a bonus recharge refreshes the grid, passing the product chosen on the
                // confirm click.
                if (isFirstConfigRecharge && chargeListGridFragment is ChargeListGridFragment) {
                    chargeListGridFragment.refreshFirstConfigRechargeFlag(currentProductInfo)
                }
            }, {
                KLog.info(TAG, "parse expand fail", it)
            })
        }

    }

    companion object {
        private const val TAG = "WalletDialog"
    }
}
