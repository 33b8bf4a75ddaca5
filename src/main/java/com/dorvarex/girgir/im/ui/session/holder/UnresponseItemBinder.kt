/*
 * Binds the notice row about unanswered official messages. Title and content colors follow the
 * adapter's isHighlighted flag, and the text and icon are fixed resources set on every bind.
 */
package com.dorvarex.girgir.im.ui.session.holder

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingViewHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimpleItemBinder
import com.dorvarex.girgir.im.ui.session.data.UnresponseData
import com.dorvarex.girgir.im.ui.session.SessionAdapter
import com.jxenternet.honeylove.R

/**
 * 这个是未回复官方的提示气泡
 */
class UnresponseItemBinder : SimpleItemBinder<UnresponseData>() {

    override val layoutRes: Int
        get() = 2131427602

    override val itemType: Int
        get() = UN_RESPONSE_NOTICE_OFFICIAL


    override fun onBind(item: PagingViewHolder, data: UnresponseData, payloads: MutableList<Any>?) {
        item.getView<TextView>(R.id.tv_title).apply {
            // White when highlighted, dark gray otherwise; the cast throws ClassCastException
            // unless the row's adapter is a SessionAdapter.
            setTextColor(Color.parseColor(
                    if ((item.adapter as SessionAdapter).isHighlighted) "#ffffffff" else "#ff1d1d1d"
            ))
            setText(2131690240)
        }

        item.getView<TextView>(R.id.tv_content).apply {
            // Same colors as the title, but with 0x80 alpha, so the content shows about half
            // opaque.
            setTextColor(Color.parseColor(
                    if ((item.adapter as SessionAdapter).isHighlighted) "#80ffffff" else "#801d1d1d"
            ))
            setText(2131690241)
        }

        item.getView<ImageView>(R.id.iv_official_recommend).apply {
            setImageResource(2131166326)
        }

    }
}
