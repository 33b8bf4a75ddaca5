package com.dorvarex.girgir.blinddate

/** Where a 1v1 chat was started from. */
enum class VideoChatFrom(val value: Int) {
    INVITE_FROM_IM(1),
    LOCAL_VIDEO_INVITE_DIALOG(2)
}
