package com.dorvarex.girgir.mediaservice.api

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

/**
 * Audio recording for the app's pages.
 */
interface IMediaService {
    fun init()

    /**
     * Starts recording for [source] (at most [maxSeconds] seconds, stopped early when [owner] is destroyed) and
     * reports whether it started.
     */
    fun getAudioRecord2Text(
        context: Activity?,
        source: String,
        maxSeconds: Int,
        owner: LifecycleOwner,
        activity: FragmentActivity,
        callback: (AudioRecordResult) -> Unit
    )

    /** Plays the audio at [url] for [owner] (stopped when it is destroyed), reporting to [listener]. */
    fun playAudio(url: String, owner: LifecycleOwner, listener: AudioPlayStateListener)

    /** Stops the audio [owner] plays, if any. */
    fun stopAudioPlay(owner: LifecycleOwner)

    /** The state of the recording [owner] started; IDLE when it has none. */
    fun getAudioRecorderState(owner: LifecycleOwner): AudioRecordState

    /**
     * Records [source] to a file (at most [maxSeconds] seconds, stopped when [owner] is destroyed), reporting each
     * state change to [stateListener].
     */
    fun startAudioRecord(context: Context, source: String, maxSeconds: Int, owner: LifecycleOwner, activity: FragmentActivity, stateListener: (AudioRecordState) -> Unit)

    /** Stops the recording [owner] started and hands over its file. */
    fun stopAudioRecord(owner: LifecycleOwner, callback: (AudioRecordFile) -> Unit)
}
