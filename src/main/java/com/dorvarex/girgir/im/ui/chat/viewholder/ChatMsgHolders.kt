package com.dorvarex.girgir.im.ui.chat.viewholder

import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingHolder
import com.dorvarex.girgir.im.data.entity.MsgType

/** The chat's rows, one holder per message type (its ordinal is the view type): `SimplePagingAdapter(*ChatMsgHolders.create())`. */
object ChatMsgHolders {
    fun create(): Array<SimplePagingHolder> = arrayOf(
        UserCardMsgHolder(),
        TextMsgHolder(),
        TextMsgHolder(MsgType.RICH_TEXT),
        TextMsgHolder(MsgType.MEDIA_CHAT),
        MediaMsgHolder(MsgType.IMAGE),
        MediaMsgHolder(MsgType.VIDEO),
        AudioMsgHolder(),
        GiftMsgHolder(),
        SystemMsgHolder(),
        ShareMsgHolder(),
        UnblockVideoMsgHolder()
    )
}
