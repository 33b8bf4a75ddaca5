package com.dorvarex.girgir.blinddate.music.api

/**
 * Plays one audio file at a time (a song preview). startPlay returns a token; stopPlay(token) stops
 * only the playback that token started. What happens is posted as [MediaPlayerEvent]s.
 */
interface IMediaPlayer {
    fun startPlay(filePath: String): Long

    fun stopPlay(context: Long)

    fun stopPlay()
}
