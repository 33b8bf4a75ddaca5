package com.dorvarex.girgir.im.ui.chat.viewholder

import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.jxenternet.honeylove.R

/**
 * A text bubble: TEXT shows the typed text (with its coin reward, if any), RICH_TEXT and
 * MEDIA_CHAT their plain text. The content root is the TextView, which copying reads.
 */
open class TextMsgHolder(private val type: MsgType = MsgType.TEXT) : AbsMsgHolder<MsgWithUser>() {

    override val itemType: Int
        get() = type.ordinal

    override fun getContentLayoutId(): Int = R.layout.im_item_msg_text

    override fun onBind(item: PagingHolder, data: MsgWithUser, payloads: List<Any>?) {
        super.onBind(item, data, payloads)
        val msg = data.msg
        item.setText(R.id.tv_msg_text, when (msg.msgType) {
            MsgType.RICH_TEXT -> msg.richTextInfo?.toast
            MsgType.MEDIA_CHAT -> msg.mediaChatInfo?.text
            else -> msg.textInfo?.content
        })
        if (msg.msgType == MsgType.TEXT) bindGoldOrder(item, msg)
    }

    override fun onBindHeader(item: PagingHolder, user: MsgWithUser) {
        item.findView<android.view.View>(R.id.tv_msg_text).setBackgroundResource(R.drawable.im_bg_bubble_self)
    }

    override fun onBindFooter(item: PagingHolder, user: MsgWithUser) {
        item.findView<android.view.View>(R.id.tv_msg_text).setBackgroundResource(R.drawable.im_bg_bubble_other)
    }
}
