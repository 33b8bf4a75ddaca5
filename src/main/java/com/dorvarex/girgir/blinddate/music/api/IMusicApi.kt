package com.dorvarex.girgir.blinddate.music.api

import android.app.Activity
import com.dorvarex.girgir.blinddate.music.data.LocalMusic

/** The music module seen from a room: its page, the user's local songs, and room join/quit. */
interface IMusicApi {
    fun toMusic(activity: Activity)

    fun getLocalMusicList(): List<LocalMusic>

    /** True (and a toast) when adding newSize songs would pass the local list's limit. */
    fun isLocalSongOverSize(newSize: Int): Boolean

    fun addLocalMusicList(locaList: List<LocalMusic>)

    fun joinRoom()

    fun quitRoom()
}
