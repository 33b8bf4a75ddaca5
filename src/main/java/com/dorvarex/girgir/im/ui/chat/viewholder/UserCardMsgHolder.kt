/*
 * Turns the common message row into a centred card of the chat partner. It hides the avatar slot
 * and shows the avatar with its frame and the nickname from the row's user.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.view.Gravity
import android.widget.LinearLayout
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.jxenternet.honeylove.R

/** The peer's card at the top of the chat: avatar and name; a tap on the row opens their profile. */
class UserCardMsgHolder : AbsMsgHolder<MsgWithUser>() {

    override val itemType: Int
        get() = MsgType.USERCARD.ordinal

    override fun getContentLayoutId(): Int = R.layout.im_item_msg_user_card

    override fun onBind(item: PagingHolder, data: MsgWithUser, payloads: List<Any>?) {
        super.onBind(item, data, payloads)
        // Centring and hiding the side avatar are done the same way as for system tips, so the
        // card stands alone in the middle.
        item.findView<LinearLayout>(R.id.ll_msg_content).gravity = Gravity.CENTER_HORIZONTAL
        item.hide(R.id.portraitImageView)
        // A row whose `user` is null passes null avatar, frame and nickname.
        item.findView<AvatarView>(R.id.av_card_avatar).updateAvatarAndFrameUrl(data.user?.avatarUrl, data.user?.avatarFrame)
        item.setText(R.id.tv_card_name, data.user?.nickname)
    }
}
