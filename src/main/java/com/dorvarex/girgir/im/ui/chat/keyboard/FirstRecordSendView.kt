package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.girgir.proto.nano.GirgirNotice.CustomizeImTopicV1
import com.jxenternet.honeylove.R

/**
 * Shown instead of the text input while a first message must be a voice one: the voice recorder
 * (firstRecordView) and a row of the approved topic templates; a tap on one hands the row's list
 * and the tapped position to the topic callback.
 */
class FirstRecordSendView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var topicCallback: ((List<CustomizeImTopicV1>, Int) -> Unit)? = null
    private val topicRow: LinearLayout

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_first_record_send_view, this)
        topicRow = findViewById(R.id.ll_first_topics)
    }

    fun setTopicCallback(callback: (List<CustomizeImTopicV1>, Int) -> Unit) {
        topicCallback = callback
    }

    fun updateData(list: List<CustomizeImTopicV1?>?) {
        val topics = list?.filterNotNull().orEmpty()
        topicRow.removeAllViews()
        topics.forEachIndexed { index, topic ->
            val item = LayoutInflater.from(context).inflate(R.layout.item_im_topic, topicRow, false)
            item.findViewById<TextView>(R.id.tv_topic_name).text = topic.topicName.ifEmpty { topic.textTopic }
            item.setOnClickListener { topicCallback?.invoke(topics, index) }
            topicRow.addView(item)
        }
        topicRow.visibility = if (topics.isEmpty()) GONE else VISIBLE
    }
}
