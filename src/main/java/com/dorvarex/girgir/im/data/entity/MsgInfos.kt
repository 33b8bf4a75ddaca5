package com.dorvarex.girgir.im.data.entity

// The payloads of the message kinds (Msg's infos).

import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo

/** A video locked behind a gift: sending [ungBlockGiftInfo] unlocks it. */
class UnblockVideoInfo(var ungBlockGiftInfo: IMGiftInfo?)

data class TextInfo(var content: String)

/** A picture: local paths while sending, urls once uploaded. */
data class ImageInfo(
    var originPath: String?,
    var thumbPath: String?,
    var width: Int,
    var height: Int,
    var originUrl: String? = null
) {
    var thumbUrl: String? = null
}

data class VideoInfo(
    var videoPath: String?,
    var coverPath: String? = "",
    var videoUrl: String? = "",
    var videoWidth: Int = 0,
    var videoHeight: Int = 0
) {
    var coverUrl: String? = null
    var coverThumbUrl: String? = null
}

/** A voice clip of [duration] seconds; [played] once listened to. */
data class AudioInfo(var url: String, var duration: Int, var played: Boolean)

/** A tip shown in the chat: plain [text] or styled [spanText]; it stays on this device. */
class SystemMsgInfo(var text: String?, @Transient var spanText: CharSequence? = null)

class IMGiftInfo {
    var icon: String? = null
    var propsId: Int = 0
    var autoAward: Boolean = false
    var awardNum: Int = 0
    var autoBuy: Boolean = false

    /** The gift as the gift SDK names it. */
    fun convertToGiftInfo(): GiftInfo = GiftInfo(propsId, "", 0L, iconUrl = icon)
}

/** The closing line of a voice or video call. */
data class MediaChatInfo(var conclusionType: Int, var text: String, var mediaChatType: Int)

/** A room-share card. */
data class ShareInfo(
    var title: String,
    var content: String,
    var imageUrl: String,
    var schemeUri: String,
    var sid: Long,
    var isVideo: Int
)

/** A text from the server with markup; [toast] is its plain text (what the row shows and copy takes). */
data class RichTextInfo(var toast: String?)

/**
 * The coin reward of a text message: [coinNum] coins, [giftStaus] 0 unclaimed, 1 received,
 * 2 expired, 3 being collected; unclaimed ones expire at [expireTime] (server time, ms).
 */
data class ImTextOrderData(var expireTime: Long, var giftStaus: Int, var coinNum: Int)
