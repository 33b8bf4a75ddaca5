/*
 * Reuses the common message row but turns it into a centred tip. It centres the content and hides
 * the avatar, then sets the tip text. Links in the tip become tappable only when the styled text
 * carries clickable spans.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.Spanned
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.jxenternet.honeylove.R

/** A tip in the middle of the chat, without avatar; a tap on it goes to the chat's child click listener. */
class SystemMsgHolder : AbsMsgHolder<MsgWithUser>() {

    override val itemType: Int
        get() = MsgType.SYSTEM_MSG.ordinal

    override fun getContentLayoutId(): Int = R.layout.im_item_msg_system

    override fun onBind(item: PagingHolder, data: MsgWithUser, payloads: List<Any>?) {
        super.onBind(item, data, payloads)
        // The content row is centred so the tip sits in the middle instead of on either side.
        item.findView<LinearLayout>(R.id.ll_msg_content).gravity = Gravity.CENTER_HORIZONTAL
        item.hide(R.id.portraitImageView)
        val info = data.msg.systemMsgInfo
        val tips = item.findView<TextView>(R.id.tvTips)
        // Styled `spanText` wins over plain `text`. If both are null, or `systemMsgInfo` is
        // missing, the view gets null text.
        tips.text = info?.spanText ?: info?.text
        // Only styled text that is `Spanned` is searched; a plain `CharSequence` or plain `text`
        // never gets link handling.
        val spans = info?.spanText as? Spanned
        if (spans != null && spans.getSpans(0, spans.length, ClickableSpan::class.java).isNotEmpty()) {
            // `LinkMovementMethod` is needed for `ClickableSpan` taps to fire. It is set only when
            // at least one such span exists.
            tips.movementMethod = LinkMovementMethod.getInstance()
        }
        item.unbindView(R.id.tvTips)
    }
}
