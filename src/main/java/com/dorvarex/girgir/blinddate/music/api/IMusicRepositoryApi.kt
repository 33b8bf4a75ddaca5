package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.blinddate.music.data.MusicAddData

/** The songs the logged-in user saved, kept on the device. */
interface IMusicRepositoryApi {
    suspend fun getSongList(): List<MusicAddData>

    fun removeMusic(songId: String)

    fun addSongs(list: List<MusicAddData>)
}
