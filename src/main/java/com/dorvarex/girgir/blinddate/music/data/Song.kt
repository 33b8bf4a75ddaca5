package com.dorvarex.girgir.blinddate.music.data

import com.dorvarex.girgir.music.data.SongInfo

/** A song to play: its info and the file it plays from. */
data class Song(val info: SongInfo) {
    val path: String get() = info.path
}
