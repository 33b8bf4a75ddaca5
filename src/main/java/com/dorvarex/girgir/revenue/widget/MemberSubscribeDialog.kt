/*
 * Lists the products of one vip type and starts a payment for the tapped one. setArgs and
 * setCallback fill fields before the dialog is shown. onViewCreated fetches the products through
 * IPayUIService and adds a row per product. A tap hands the product, charge source, vip type and
 * callback to IPayDiffService, then closes the dialog.
 */
package com.dorvarex.girgir.revenue.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.pay.IMiddlePayService

/**
 * The membership subscription: lists the member products of the vip type, and a tap subscribes to one through the
 * pay-type sheet. The result goes to the callback.
 */
class MemberSubscribeDialog : BaseDialog() {
    private var chargeSource = IMiddlePayService.ChargeSource.OTHER_CHARGE
    private var from = ""
    /**
     * Stays 0 when setArgs is never called, and this value is what the product request uses.
     */
    private var vipType = 0
    /**
     * Without a callback a tap only logs; no payment starts.
     */
    private var callback: IPayCallback<String>? = null

    /**
     * The values live in fields, not in arguments, so they must be set before the view is created.
     */
    fun setArgs(chargeSource: IMiddlePayService.ChargeSource, from: String, vipType: Int) {
        this.chargeSource = chargeSource
        this.from = from
        this.vipType = vipType
    }

    fun setCallback(callback: IPayCallback<String>?) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.revenue_dialog_member_subscribe, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.ll_member_products)
        Axis.getService(IPayUIService::class.java)?.getVipItemList(vipType, object : IResult<ProductListResult> {
            override fun onSuccess(result: ProductListResult?, resultInfo: PayCallBackBean?) {
                // A reply after the dialog left its host adds nothing; a null result or list adds
                // no rows, and a failure leaves the list empty.
                if (!isAdded) return
                result?.productInfoList?.forEach { info -> list.addView(productView(info)) }
            }

            override fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?) {
                KLog.i(TAG, "member products failed code=$code reason=$failReason")
            }
        })
    }

    private fun productView(info: ProductInfo) = (layoutInflater.inflate(R.layout.revenue_item_charge, null) as TextView).apply {
        text = info.productName
        setOnClickListener { subscribe(info) }
    }

    private fun subscribe(info: ProductInfo) {
        KLog.i(TAG, "subscribe ${info.productId} from=$from vipType=$vipType")
        val callback = callback ?: return
        Axis.getService(IPayDiffService::class.java)?.payAndSubscript(requireActivity(), info, chargeSource, vipType, callback)
        // Closes right after starting the payment; the outcome reaches only the callback.
        dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "MemberSubscribeDialog"
    }
}
