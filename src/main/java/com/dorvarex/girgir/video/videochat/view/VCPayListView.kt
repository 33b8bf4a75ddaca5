/*
 * Shows recharge products in a grid: initPayListView installs a grid layout and an adapter that
 * reads the products list, then asks the pay UI service for the products and refills that list
 * when the request succeeds. Each cell is a TextView built in code, and a tap passes its
 * ProductInfo to the IVCPayListCallback. The grid has no items until the first successful answer.
 */
package com.dorvarex.girgir.video.videochat.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.util.DensityUtils
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.video.videochat.i.IVCPayListCallback
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/** The recharge products as a grid; a tap hands the product to the callback. */
class VCPayListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * Only the product-list callback writes this list, and the adapter reads it. A second
     * initPayListView call keeps the old items until the new result arrives.
     */
    private val products = ArrayList<ProductInfo>()

    /** Loads the products; selected is highlighted first, shown in spanCount columns with textColor. */
    fun initPayListView(selected: Int, spanCount: Int, textColor: Int, callback: IVCPayListCallback) {
        layoutManager = GridLayoutManager(context, spanCount)
        adapter = object : Adapter<ViewHolder>() {
            // No layout file is used. The padding is 12dp, and textColor is fixed when the cell is
            // made.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                object : ViewHolder(TextView(parent.context).apply {
                    gravity = Gravity.CENTER
                    setTextColor(textColor)
                    val pad = DensityUtils.dp2px(12)
                    setPadding(pad, pad, pad, pad)
                }) {}

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = products[position]
                (holder.itemView as TextView).apply {
                    // The cell shows two lines: destAmount 60 and srcAmount 6 read as "60", then
                    // "¥6".
                    text = "${info.destAmount}\n¥${info.srcAmount}"
                    // selected is a position in the loaded list, not a product id. With selected
                    // 2, only the third cell is marked.
                    isSelected = position == selected
                    // The listener is set on every bind, so a recycled cell reports the product
                    // now at its position.
                    setOnClickListener { callback.click1v1PayItem(info) }
                }
            }

            override fun getItemCount() = products.size
        }
        // With no IPayUIService, nothing is requested and the grid stays empty.
        Axis.getService(IPayUIService::class.java)?.getProductItemList(object : IResult<ProductListResult> {
            override fun onSuccess(result: ProductListResult?, resultInfo: PayCallBackBean?) {
                // The list is cleared first, so repeated loads replace the items instead of
                // appending.
                products.clear()
                products.addAll(result?.productInfoList.orEmpty())
                adapter?.notifyDataSetChanged()
            }

            override fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?) {
                // A failure is only logged, and the grid keeps what it held.
                KLog.i("VCPayListView", "getProductItemList failed $code $failReason")
            }
        })
    }
}
