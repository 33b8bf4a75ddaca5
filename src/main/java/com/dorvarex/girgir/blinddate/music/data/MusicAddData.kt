package com.dorvarex.girgir.blinddate.music.data

/** A song the user saved; addTimestamp is when it was saved. */
data class MusicAddData(
    val musicId: String,
    val musicName: String,
    val musicSinger: String,
    val size: Long,
    val path: String,
    val userId: Long
) {
    var addTimestamp: Long = 0
}
