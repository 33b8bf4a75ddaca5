package com.dorvarex.girgir.im.ui.chat.viewholder

import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.jxenternet.honeylove.R

/** A video locked behind a gift: the gift's icon and the send control, which goes to the chat's child click listener (sends the gift). */
class UnblockVideoMsgHolder : AbsMsgHolder<MsgWithUser>() {

    override val itemType: Int
        get() = MsgType.UNBLOCK_VIDEO.ordinal

    override fun getContentLayoutId(): Int = R.layout.im_item_msg_unblock_video

    override fun onBind(item: PagingHolder, data: MsgWithUser, payloads: List<Any>?) {
        super.onBind(item, data, payloads)
        GlideUtils.loadImage(item.findView<ImageView>(R.id.iv_gift_icon), data.msg.unblockVideoInfo?.ungBlockGiftInfo?.icon)
        item.unbindView(R.id.tv_send_gift)
    }
}
