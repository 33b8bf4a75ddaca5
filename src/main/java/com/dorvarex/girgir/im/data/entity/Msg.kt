package com.dorvarex.girgir.im.data.entity

import com.yy.spf.proto.nano.SpfImcustom
import java.util.UUID

/** The kinds of chat message; the ordinal is the chat list's view type. */
enum class MsgType { USERCARD, TEXT, IMAGE, VIDEO, AUDIO, GIFT, SYSTEM_MSG, UNBLOCK_VIDEO, RICH_TEXT, MEDIA_CHAT, SHARE }

enum class MsgStatus { SENDING, SUCCESS, FAIL, READ, WITHDRAW }

/**
 * One message of the chat with [sessionUid]. Setting one of the infos sets the type; the sender is
 * the logged-in user for messages sent from here, the peer for received ones.
 */
class Msg(var sessionUid: Long) {
    var uuid: String = UUID.randomUUID().toString()
    var msgId: Long = 0L
    var senderUid: Long = 0L
    var insertTime: Long = 0L
    var msgType: MsgType = MsgType.TEXT
    var status: MsgStatus = MsgStatus.SENDING
    var specialFateSend: Boolean = false
    var needShowVideoPaidFlag: Boolean = false
    /** A change of another message's status (type 2: withdrawn), sent instead of content. */
    var statusChange: SpfImcustom.StatusChangeMsg? = null
    /** The coin reward a (paid) text message carries for its receiver. */
    var imTextOrderData: ImTextOrderData? = null

    var textInfo: TextInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.TEXT }
    var imageInfo: ImageInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.IMAGE }
    var videoInfo: VideoInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.VIDEO }
    var audio: AudioInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.AUDIO }
    var giftInfo: IMGiftInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.GIFT }
    var systemMsgInfo: SystemMsgInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.SYSTEM_MSG }
    var mediaChatInfo: MediaChatInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.MEDIA_CHAT }
    var shareInfo: ShareInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.SHARE }
    var unblockVideoInfo: UnblockVideoInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.UNBLOCK_VIDEO }
    var richTextInfo: RichTextInfo? = null
        set(value) { field = value; if (value != null) msgType = MsgType.RICH_TEXT }

    /** The line the session list shows for this message. */
    fun summary(): String = when (msgType) {
        MsgType.TEXT -> textInfo?.content ?: ""
        MsgType.IMAGE -> "[图片]"
        MsgType.VIDEO -> "[视频]"
        MsgType.AUDIO -> "[语音]"
        MsgType.GIFT -> "[礼物]"
        MsgType.SYSTEM_MSG -> systemMsgInfo?.run { text ?: spanText?.toString() } ?: ""
        MsgType.MEDIA_CHAT -> mediaChatInfo?.text ?: ""
        MsgType.SHARE -> shareInfo?.title ?: ""
        MsgType.RICH_TEXT -> richTextInfo?.toast ?: ""
        else -> ""
    }

    override fun toString(): String = "Msg($uuid $msgType $status session=$sessionUid sender=$senderUid)"
}
