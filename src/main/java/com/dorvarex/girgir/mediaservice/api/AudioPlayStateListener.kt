package com.dorvarex.girgir.mediaservice.api

/** States of an audio played by [IMediaService.playAudio]. */
interface AudioPlayStateListener {
    fun prepared()

    fun onComplete()

    /** Playback stopped before its end (stopped, failed or its owner destroyed). */
    fun onCancel()

    /** Once a second while playing: the second reached and the total length in seconds. */
    fun onPlayTick(tickSecond: Int, totalDuration: Int)
}
