/*
 * Shows a chat price together with a list of products the user can buy, with the price and tip
 * text supplied by the caller through callback. Set callback before the view is created: it is
 * read in onViewCreated and again in the payment callbacks, and dismiss sets it to null. Picking a
 * product starts a payment through IPayDiffService. Success sends an analytics event and closes
 * the dialog, while failure calls cancel() and then closes. A user cancel (back press or outside
 * touch) calls cancel() only when no payment has started.
 */
package com.dorvarex.girgir.video.videochat.view

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.TypefaceUtils as FontUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.video.videochat.i.IVCPayListCallback
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.pay.IMiddlePayService

class VCMoneyTipsDialog : BaseDialog() {
    /**
     * Becomes true once a payment reports start and never resets, which suppresses the cancel()
     * call in onCancel.
     */
    private var payStarted = false
    var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super<BaseDialog>.onCreateView(inflater, container, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_video_chat_money, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPayList()
        // 主角定价
        callback?.getCostStandard()?.run {
            view.findViewById<TextView>(R.id.tv_balance).text = price.toString()
        }
        if (callback?.isVideoMediaType().isTrue()) {
            requireView().findViewById<TextView>(R.id.tv_dis)?.text = ResourceUtils.getString(R.string.text_video_chat_money_dialog_tips)
        } else {
            requireView().findViewById<TextView>(R.id.tv_dis)?.text = ResourceUtils.getString(R.string.text_voice_chat_money_dialog_tips)
        }
    }

    /**
     * 设置提交列表
     */
    private fun setupPayList() {
        requireView().findViewById<VCPayListView>(R.id.vc_pay_list).initPayListView(0, 2, Color.parseColor("#1D1D1D"), object : IVCPayListCallback{
            override fun click1v1PayItem(info: ProductInfo) {
                KLog.info("VideoChatMoneyTipsDialog", "click1v1PayItem() info: $info")
                // Requires the host context to be a FragmentActivity; otherwise the cast throws
                // when an item is clicked.
                Axis.getService(IPayDiffService::class.java)?.pay(context as FragmentActivity, info, IMiddlePayService.ChargeSource.ROOM_CHARGE, object : IPayCallback<String> {
                    override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
                    }

                    override fun onPayStart() {
                        payStarted = true
                    }

                    override fun onSuccess(data: String?, payCallBackBean: PayCallBackBean?) {
                        Axis.getService(IHiido::class.java)?.run {
                            // Reads callback before dismiss() clears it. Sends "5" for video and
                            // "4" otherwise.
                            sendEvent("21803", "0001",
                            if (callback?.isVideoMediaType().isTrue()) "5" else "4" )
                        }

                        dismiss()
                    }

                    override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
                        // cancel() must come before dismiss(), because dismiss() sets callback to
                        // null.
                        callback?.cancel()
                        dismiss()
                    }
                })
            }
        })

        // Safe to unwrap here because setupPayList runs from onViewCreated, after the view has
        // been set.
        view!!.findViewById<TextView>(R.id.tv_balance)?.run {
            typeface = FontUtils.getTypeface("DINCond-Black.otf")
        }

        view!!.findViewById<TextView>(R.id.tv_title)?.run {
            // Prefixes a slash to the resource string, so a string "X" is displayed as "/X".
            text = String.format("/%s", ResourceUtils.getString(R.string.text_video_chat_money_dialog_price_final))
        }
    }

    override fun dismiss() {
        super.dismiss()
        KLog.info("VideoChatMoneyTipsDialog", "dismiss()")
        // Clearing callback turns any later payment callbacks into no-ops toward the caller.
        callback = null
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        KLog.info("VideoChatMoneyTipsDialog", "onCancel()")
        // Once a payment has started, the outcome goes through onSuccess or onFail instead, so
        // cancel() is not also reported from here.
        if (!payStarted) {
            callback?.cancel()
        }
    }

    /**
     * Supplied by the caller. getCostStandard fills the price, isVideoMediaType chooses the tip
     * text and analytics value, and cancel reports a user cancel or a failed payment.
     */
    interface Callback {
        fun getCostStandard(): LpfExtbzPayphone.CostStandard?
        fun isVideoMediaType(): Boolean
        fun cancel()
    }

    override fun getTagName() = "VideoChatMoneyTipsDialog"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
