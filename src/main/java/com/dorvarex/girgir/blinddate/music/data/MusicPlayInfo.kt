package com.dorvarex.girgir.blinddate.music.data

/** The room music now playing: which song and whether it plays. */
data class MusicPlayInfo(val songId: String?, val isPlaying: Boolean)
