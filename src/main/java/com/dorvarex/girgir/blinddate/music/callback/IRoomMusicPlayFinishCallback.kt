package com.dorvarex.girgir.blinddate.music.callback

/** Told when the room song played to its end. */
interface IRoomMusicPlayFinishCallback {
    fun onSongPlayFinish()
}
