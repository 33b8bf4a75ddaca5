package com.dorvarex.girgir

/** A user's role in a live room: its owner (the host) or an audience member. */
enum class RoleType {
    Owner,
    Audience
}
