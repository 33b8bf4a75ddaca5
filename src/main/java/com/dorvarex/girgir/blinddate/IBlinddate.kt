package com.dorvarex.girgir.blinddate

import android.content.Context

/** The date/party room module. */
interface IBlinddate {
    fun fetchRoomEmotions()

    fun quitRoom()

    fun onUserLogout()

    fun hasJoinRoom(): Boolean

    fun enterDateRoom(context: Context, from: String, sid: Long, ownerUid: Long?, password: String?, extra: String?, fromOutside: Boolean)

    fun isInFreeChatRoom(): Boolean

    /** Leaves the blind-date room for good (punished or closed). */
    fun exitBlinddate()

    /** Marks whether the user is in a blind-date room; [from] names who changes it. */
    fun setIsInBlinddateRoom(isIn: Boolean, from: Int)

    /** Live mode of the joined room: 1 is an audio-only room, anything else a video room. */
    fun curRoomLiveMode(): Int

    /** Title of the joined room, null when it has none. */
    val roomTitle: String?

    /** Sid of the joined room, 0 when not in a room. */
    val roomSid: Long
}
