package com.dorvarex.girgir.im

/** Where a chat was opened from; [value] travels as the "from" extra of ChatActivity. */
enum class ChatFrom(val value: Int) {
    SESSION(0),
    DIALOG(1),
    SPECIAL_FATE(2),
    DYNAMIC(3),
    PROFILE(4),
    VIDEO_CHAT(5)
}
