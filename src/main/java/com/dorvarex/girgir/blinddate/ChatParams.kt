package com.dorvarex.girgir.blinddate

/**
 * One 1v1 chat: who calls whom in which room ([sid]), audio or video, and the play type
 * (1 = face-mask play). Read both as properties (isCall, isVideoType) and as calls (isCall()).
 */
data class ChatParams(
    @get:JvmName("getIsCall") val isCall: Boolean,
    val targetUid: Long,
    val sid: Long,
    val from: VideoChatFrom = VideoChatFrom.INVITE_FROM_IM,
    val chatType: ChatType = ChatType.AUDIO,
    val playType: Int? = 0,
    var autoAnswer: Boolean = false,
    var targetUserHeadUrl: String? = null
) {
    @get:JvmName("getIsVideoType")
    val isVideoType: Boolean get() = chatType == ChatType.VIDEO

    @get:JvmName("getIsAudioType")
    val isAudioType: Boolean get() = chatType == ChatType.AUDIO

    /** Front camera in use (video calls). */
    var mFrontCamera: Boolean = true

    /** 视频遮罩玩法 */
    val isFaceMaskPlay: Boolean get() = playType == 1

    fun isCall(): Boolean = isCall

    fun isVideoType(): Boolean = isVideoType

    fun isAudioType(): Boolean = isAudioType
}
