package com.dorvarex.girgir.blinddate

/** Where a 1v1 chat was started from. */
enum class VideoChatFrom {
    INVITE_FROM_IM,
    LOCAL_VIDEO_INVITE_DIALOG
}
