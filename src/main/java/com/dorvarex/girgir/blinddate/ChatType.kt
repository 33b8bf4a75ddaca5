package com.dorvarex.girgir.blinddate

/** A 1v1 chat's business type; [value] is the live business type the server uses. */
enum class ChatType(val value: Int) {
    AUDIO(4),
    VIDEO(7)
}
