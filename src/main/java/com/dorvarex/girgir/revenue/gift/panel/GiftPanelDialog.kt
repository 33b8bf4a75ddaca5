package com.dorvarex.girgir.revenue.gift.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.GiftCountAapter
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo

/**
 * The gift panel: one row per gift (name and price in diamonds), the count list and the send button. The first gift
 * and a count of 1 are chosen at first.
 */
class GiftPanelDialog : BaseDialog() {
    private var gifts: List<GiftInfo> = emptyList()
    private var onSend: ((GiftInfo, Int) -> Unit)? = null
    private var selected = 0
    private var giftCount = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.revenue_dialog_gift_panel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.ll_gifts)
        gifts.forEachIndexed { index, gift ->
            list.addView((layoutInflater.inflate(R.layout.revenue_item_charge, list, false) as TextView).apply {
                text = getString(R.string.revenue_gift_item, gift.name, gift.price)
                isSelected = index == selected
                setOnClickListener {
                    selected = index
                    for (i in 0 until list.childCount) list.getChildAt(i).isSelected = i == index
                }
            })
        }
        val counts = GiftCountAapter(requireContext())
        view.findViewById<ListView>(R.id.lv_gift_count).apply {
            adapter = counts
            setOnItemClickListener { _, _, position, _ -> giftCount = counts.countList[position] }
        }
        view.findViewById<View>(R.id.tv_send_gift).setOnClickListener {
            gifts.getOrNull(selected)?.let { onSend?.invoke(it, giftCount) }
        }
    }

    companion object {
        fun newInstance(gifts: List<GiftInfo>, onSend: (GiftInfo, Int) -> Unit) = GiftPanelDialog().apply {
            this.gifts = gifts
            this.onSend = onSend
        }
    }
}
