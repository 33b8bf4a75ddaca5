package com.dorvarex.girgir.blinddate.music.api

/** Sly messages of [IMediaPlayer]; context is the token startPlay returned. */
class MediaPlayerEvent {
    data class PreparedEvent(val context: Long)

    data class ErrorEvent(val context: Long, val errorCode: Int, val errMsg: String)

    /** stopAuto is true when the file played to its end. */
    data class StopEvent(val context: Long, val stopAuto: Boolean)
}
