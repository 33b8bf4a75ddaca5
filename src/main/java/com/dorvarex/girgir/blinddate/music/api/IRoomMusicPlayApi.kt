package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.blinddate.music.callback.IRoomMusicPlayFinishCallback
import com.dorvarex.girgir.blinddate.music.data.Song
import com.dorvarex.girgir.framework.model.LongPair

/** Plays a song into the room's live stream. */
interface IRoomMusicPlayApi {
    fun startMusic(song: Song, finishCallback: IRoomMusicPlayFinishCallback)

    fun getCurrentVolume(): Float

    /** 0..1 */
    fun setMusicVolume(volume: Float)

    fun getSongPlayProgress(): Long

    /** The position and the length of the playing song, in ms. */
    fun getSongDuration(): LongPair<Long, Long>

    fun pausePlayingSong()

    fun resumePlayingSong()

    fun stopPlayingMusic()

    fun isMusicPlaying(): Boolean

    fun mutePlayerLocalVolumeToZero()

    fun resumePlayerLocalVolume()
}
