package com.dorvarex.girgir.im.data.entity

/**
 * One conversation with [sessionUid]: the counts of messages sent and received, the unread ones and the
 * last message shown in the session list. [isTop] is 1 when pinned; [isSpecialFate] is 1 or 2 for a
 * special-fate session and [isSpecialFateLast] the time until which it stays one.
 */
data class Session(
    val sessionUid: Long,
    var isTop: Int = 0,
    var sendMsgNum: Int = 0,
    var recieveMsgNum: Int = 0,
    var unreadNum: Int = 0,
    var lastMsgContent: String = "",
    var updateTime: Long = 0L,
    var intimacy: Long = 0L,
    var isSpecialFate: Int = 0,
    var isSpecialFateLast: Long = 0L
)
