package com.dorvarex.girgir.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jxenternet.honeylove.R

/**
 * The row above the chat keyboard: the peer's latest post (dynamic_view), the topic button (iv_model),
 * the quick replies (rv_quick_reply; a tap sends the phrase) and, while a first message must be a
 * voice one, the first-record area (firstRecordSendView).
 */
class IMKeyBoardOutFunctionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val rvQuickReply: RecyclerView
    private val quickReplyIcon: View

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.im_keyboard_out_function_view, this)
        rvQuickReply = findViewById(R.id.rv_quick_reply)
        quickReplyIcon = findViewById(R.id.iv_quick_reply)
        rvQuickReply.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        quickReplyIcon.setOnClickListener { visibleRvQuickReply(rvQuickReply.visibility != View.VISIBLE) }
    }

    /** Shows the quick-reply phrases; a tap hands the phrase to [onReply]. */
    fun updateQuickReplyData(onReply: (String) -> Unit) {
        val phrases = resources.getStringArray(R.array.im_quick_reply_phrases).toList()
        rvQuickReply.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = phrases.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.im_item_quick_reply, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = phrases[position]
                holder.itemView.setOnClickListener { onReply(phrases[position]) }
            }
        }
    }

    fun visibleRvQuickReply(visible: Boolean) {
        rvQuickReply.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the button that folds and unfolds the quick replies. */
    fun visibleQuickReplyIcon() {
        quickReplyIcon.visibility = View.VISIBLE
    }
}
