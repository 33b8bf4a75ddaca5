/*
 * After the base bind, fills the title, content and picture from the message's `shareInfo`. When
 * `shareInfo` is missing, all three get null.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.jxenternet.honeylove.R

/** A shared room: its title, text and picture. */
class ShareMsgHolder : AbsMsgHolder<MsgWithUser>() {

    override val itemType: Int
        get() = MsgType.SHARE.ordinal

    override fun getContentLayoutId(): Int = R.layout.im_item_msg_share

    override fun onBind(item: PagingHolder, data: MsgWithUser, payloads: List<Any>?) {
        super.onBind(item, data, payloads)
        val share = data.msg.shareInfo
        // `setText` returns the holder, so the two text fields are set in one chain.
        item.setText(R.id.tv_share_title, share?.title).setText(R.id.tv_share_content, share?.content)
        GlideUtils.loadImage(item.findView<ImageView>(R.id.iv_share_image), share?.imageUrl)
    }
}
