package com.dorvarex.girgir.music.api

import com.dorvarex.girgir.blinddate.music.data.LocalMusic
import com.dorvarex.girgir.music.data.SongInfo

/** The user's list of local songs (files of the device). */
interface ISongListApi {
    fun getLocalSongList(): List<LocalMusic>

    fun getLocalMusicSize(): Int

    fun addLocalMusic(list: List<SongInfo>)
}
