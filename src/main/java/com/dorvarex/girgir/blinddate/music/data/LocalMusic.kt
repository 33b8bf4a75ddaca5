package com.dorvarex.girgir.blinddate.music.data

/** A song file of the device that the user added to the music list. */
data class LocalMusic(val musicId: String, val musicName: String, val size: Long, val path: String, val addTimestamp: Long)
