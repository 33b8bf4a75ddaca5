package com.dorvarex.girgir.im.data.entity

/** The peer of a session as the IM store keeps it. */
data class User(
    val uid: Long,
    var nickname: String = "",
    var avatarUrl: String = "",
    var userType: Int = 0
)
