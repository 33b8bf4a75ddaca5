package com.dorvarex.girgir

/** The business a live room api serves. */
enum class LiveSourceType {
    CHAT1v1,
    BLINDDATE
}
