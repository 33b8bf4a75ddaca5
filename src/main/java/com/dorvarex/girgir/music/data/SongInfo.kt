package com.dorvarex.girgir.music.data

/** A song of the music lists: id, name, singer, file size, path (file or url) and when it was added. */
data class SongInfo(
    val id: String,
    val name: String,
    val singer: String,
    val size: Long,
    val path: String,
    val addTimestamp: Long
)
