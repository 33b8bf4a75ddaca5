/*
 * initView must run before the list is used. It sets the layout manager and adapter, and an item
 * click that reads the tapped topic back from the adapter's data. updateData drops null entries
 * before replacing the list, so click positions index the filtered list. A callback set after
 * initView still applies, because the click lambda reads the field at click time.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.girgir.proto.nano.GirgirNotice.CustomizeImTopicV1
import com.jxenternet.honeylove.R

/** The keyboard's topic panel: one row per topic template; a tap hands the topic to the callback. */
class FunViewTopic(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private var callback: ((CustomizeImTopicV1) -> Unit)? = null

    private val topicAdapter = object : BaseQuickAdapter<CustomizeImTopicV1, BaseViewHolder>(R.layout.item_im_topic) {
        override fun convert(holder: BaseViewHolder, item: CustomizeImTopicV1) {
            // A topic without a name shows its text instead.
            holder.setText(R.id.tv_topic_name, item.topicName.ifEmpty { item.textTopic })
        }
    }

    fun initView() {
        layoutManager = LinearLayoutManager(context)
        adapter = topicAdapter
        topicAdapter.setOnItemClickListener { _, _, position -> callback?.invoke(topicAdapter.data[position]) }
    }

    fun updateData(list: List<CustomizeImTopicV1?>?) {
        topicAdapter.setList(list?.filterNotNull())
    }

    fun setCallback(callback: (CustomizeImTopicV1) -> Unit) {
        this.callback = callback
    }
}
