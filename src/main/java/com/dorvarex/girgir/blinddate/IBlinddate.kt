package com.dorvarex.girgir.blinddate

import android.content.Context

/** The date/party room module. */
interface IBlinddate {
    fun fetchRoomEmotions()

    fun quitRoom()

    fun onUserLogout()

    fun hasJoinRoom(): Boolean

    fun enterDateRoom(context: Context, from: String, sid: Long, ownerUid: Long?, password: String?, extra: String?, fromOutside: Boolean)
}
