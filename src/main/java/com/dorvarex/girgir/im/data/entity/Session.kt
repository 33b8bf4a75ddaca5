package com.dorvarex.girgir.im.data.entity

/**
 * One conversation with [sessionUid]: the counts of messages sent and received, the unread ones and the
 * last message shown in the session list.
 */
data class Session(
    val sessionUid: Long,
    var isTop: Boolean = false,
    var sendMsgNum: Int = 0,
    var recieveMsgNum: Int = 0,
    var unreadNum: Int = 0,
    var lastMsgContent: String = "",
    var updateTime: Long = 0L,
    var intimacy: Long = 0L,
    var isSpecialFate: Boolean = false,
    var isSpecialFateLast: Boolean = false
)
