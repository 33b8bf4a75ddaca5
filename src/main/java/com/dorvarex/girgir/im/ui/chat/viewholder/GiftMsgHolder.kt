/*
 * Fills in a gift row. `onBind` first runs the base bind, then loads the gift icon. `onBindHeader`
 * and `onBindFooter` each write the same text view with their own string. Both strings take the
 * count from `count`, so the sent and received wording always shows the same number.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.jxenternet.honeylove.R

/** A gift sent in the chat: its icon and count, "sent" on your side, "received" on the other. */
class GiftMsgHolder : AbsMsgHolder<MsgWithUser>() {

    /**
     * The view type is the `GIFT` ordinal, so this holder only receives rows whose type resolves
     * to that ordinal.
     */
    override val itemType: Int
        get() = MsgType.GIFT.ordinal

    override fun getContentLayoutId(): Int = R.layout.im_item_msg_gift

    override fun onBind(item: PagingHolder, data: MsgWithUser, payloads: List<Any>?) {
        super.onBind(item, data, payloads)
        // A message without `giftInfo` passes a null icon to Glide.
        GlideUtils.loadImage(item.findView<ImageView>(R.id.iv_gift_icon), data.msg.giftInfo?.icon)
    }

    override fun onBindHeader(item: PagingHolder, user: MsgWithUser) {
        item.setText(R.id.tv_gift_text, ResUtil.getString(R.string.im_msg_gift_send, count(user)))
    }

    override fun onBindFooter(item: PagingHolder, user: MsgWithUser) {
        item.setText(R.id.tv_gift_text, ResUtil.getString(R.string.im_msg_gift_receive, count(user)))
    }

    /**
     * Never below 1: missing `giftInfo` or `awardNum` gives 1, an `awardNum` of 0 or -3 gives 1,
     * and 5 stays 5.
     */
    private fun count(user: MsgWithUser) = maxOf(user.msg.giftInfo?.awardNum ?: 1, 1)
}
