package com.dorvarex.girgir.blinddate.music.callback

/** Sly messages of the room music player. */
class RoomMusicEvent {
    /** The playing song's volume and position, reported while it plays. */
    data class AudioFileVolumeEvent(val volume: Long, val currentMs: Long, val totalMs: Long)
}
