package com.dorvarex.girgir.im.ui.chat.viewholder

import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.jxenternet.honeylove.R

/**
 * A picture or video thumbnail: a tapped picture opens the preview of all the chat's pictures,
 * a tapped video goes to the chat's child click listener (paid check, then play).
 */
class MediaMsgHolder(private val type: MsgType) : AbsMsgHolder<MsgWithUser>() {

    override val itemType: Int
        get() = type.ordinal

    override fun getContentLayoutId(): Int =
        if (type == MsgType.VIDEO) R.layout.im_item_msg_video else R.layout.im_item_msg_image

    override fun onBind(item: PagingHolder, data: MsgWithUser, payloads: List<Any>?) {
        super.onBind(item, data, payloads)
        val msg = data.msg
        val thumb = if (msg.msgType == MsgType.VIDEO) {
            msg.videoInfo?.run { listOf(coverThumbUrl, coverUrl, coverPath) }
        } else {
            msg.imageInfo?.run { listOf(thumbUrl, originUrl, thumbPath, originPath) }
        }?.firstOrNull { !it.isNullOrEmpty() }
        GlideUtils.loadImage(item.findView<ImageView>(R.id.iv_thumbnail), thumb)
        bindThumbnail(item, msg)
    }
}
