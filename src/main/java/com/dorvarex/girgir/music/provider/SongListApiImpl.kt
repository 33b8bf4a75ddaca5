package com.dorvarex.girgir.music.provider

import com.dorvarex.girgir.blinddate.music.data.LocalMusic
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.data.SongInfo
import java.util.concurrent.CopyOnWriteArrayList

/** The local songs added in this run of the app, in the order added; a song added again is not repeated. */
class SongListApiImpl : ISongListApi {

    private val localSongs = CopyOnWriteArrayList<SongInfo>()

    override fun getLocalSongList(): List<LocalMusic> {
        return localSongs.map { LocalMusic(it.id, it.name, it.size, it.path, it.addTimestamp) }
    }

    override fun getLocalMusicSize(): Int = localSongs.size

    override fun addLocalMusic(list: List<SongInfo>) {
        list.forEach { song ->
            if (localSongs.none { it.id == song.id }) {
                localSongs.add(song)
            }
        }
    }
}
