package com.dorvarex.girgir.mediaservice.impl

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import android.content.Context
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.AudioRecordFile
import com.dorvarex.girgir.mediaservice.api.AudioRecordState
import com.dorvarex.girgir.mediaservice.api.AudioRecordResult
import com.dorvarex.girgir.mediaservice.api.IMediaService
import java.io.File
import tv.athena.klog.api.KLog

/**
 * Records microphone audio into the cache directory; a recording ends after its time limit or with its owner.
 */
class MediaServiceImpl : IMediaService {
    private val handler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var recordPath: String? = null
    private var recordOwner: LifecycleOwner? = null
    private var recordListener: ((AudioRecordState) -> Unit)? = null

    override fun init() {
        KLog.i(TAG, "init")
    }

    override fun getAudioRecord2Text(
        context: Activity?,
        source: String,
        maxSeconds: Int,
        owner: LifecycleOwner,
        activity: FragmentActivity,
        callback: (AudioRecordResult) -> Unit
    ) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            callback(AudioRecordResult.FAILED_FOR_PERMISSION_DENIED)
            return
        }
        stop()
        val file = File(activity.cacheDir, "${source}_${System.currentTimeMillis()}.aac")
        val started = runCatching {
            @Suppress("DEPRECATION")
            MediaRecorder().also { recorder = it }.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        }.onFailure { KLog.e(TAG, "record start fail", it) }.isSuccess
        recordPath = file.absolutePath
        if (!started) {
            stop()
            callback(AudioRecordResult.FAILED)
            return
        }
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && recordPath == file.absolutePath) stop()
        })
        // At the time limit the recording ends; its file and owner stay for stopAudioRecord.
        handler.postDelayed({
            val keptPath = recordPath
            val keptOwner = recordOwner
            stop(AudioRecordState.STOPPED)
            recordPath = keptPath
            recordOwner = keptOwner
        }, maxSeconds * 1000L)
        callback(AudioRecordResult.START_SUC)
    }

    override fun getAudioRecorderState(owner: LifecycleOwner): AudioRecordState =
        if (recorder != null && recordOwner === owner) AudioRecordState.RECORDING else AudioRecordState.IDLE

    override fun startAudioRecord(context: Context, source: String, maxSeconds: Int, owner: LifecycleOwner, activity: FragmentActivity, stateListener: (AudioRecordState) -> Unit) {
        getAudioRecord2Text(activity, source, maxSeconds, owner, activity) { result ->
            if (result == AudioRecordResult.START_SUC) {
                recordOwner = owner
                recordListener = stateListener
                stateListener(AudioRecordState.RECORDING)
            } else {
                stateListener(AudioRecordState.RELEASED)
            }
        }
    }

    override fun stopAudioRecord(owner: LifecycleOwner, callback: (AudioRecordFile) -> Unit) {
        callback(AudioRecordFile(if (recordOwner === owner) stop(AudioRecordState.STOPPED) else null))
    }

    /** Ends the recording, tells its listener [state] and returns the file it wrote. */
    private fun stop(state: AudioRecordState = AudioRecordState.RELEASED): String? {
        handler.removeCallbacksAndMessages(null)
        val recorded = recorder?.let { runCatching { it.stop() }; it.release() } != null
        recorder = null
        val listener = recordListener
        recordListener = null
        recordOwner = null
        if (recorded) listener?.invoke(state)
        return recordPath.takeIf { recorded || state == AudioRecordState.STOPPED }.also { recordPath = null }
    }

    private var player: MediaPlayer? = null
    private var playOwner: LifecycleOwner? = null
    private var playListener: AudioPlayStateListener? = null
    private val tickHandler = Handler(Looper.getMainLooper())

    override fun playAudio(url: String, owner: LifecycleOwner, listener: AudioPlayStateListener) {
        stopPlayer(true)
        val mp = MediaPlayer()
        player = mp
        playOwner = owner
        playListener = listener
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && playOwner === owner) stopPlayer(true)
        })
        try {
            mp.setDataSource(url)
            mp.setOnPreparedListener {
                it.start()
                listener.prepared()
                tick(mp, listener)
            }
            mp.setOnCompletionListener {
                tickHandler.removeCallbacksAndMessages(null)
                playListener = null
                listener.onComplete()
            }
            mp.setOnErrorListener { _, what, extra ->
                KLog.i(TAG, "playAudio error $what/$extra")
                stopPlayer(true)
                true
            }
            mp.prepareAsync()
        } catch (e: Exception) {
            KLog.i(TAG, "playAudio $url failed: $e")
            stopPlayer(true)
        }
    }

    private fun tick(mp: MediaPlayer, listener: AudioPlayStateListener) {
        if (player !== mp || !mp.isPlaying) return
        listener.onPlayTick(mp.currentPosition / 1000, mp.duration / 1000)
        tickHandler.postDelayed({ tick(mp, listener) }, 1000L)
    }

    override fun stopAudioPlay(owner: LifecycleOwner) {
        if (playOwner === owner) stopPlayer(true)
    }

    private fun stopPlayer(notify: Boolean) {
        tickHandler.removeCallbacksAndMessages(null)
        val listener = playListener
        player?.let { runCatching { it.stop() }; it.release() }
        player = null
        playOwner = null
        playListener = null
        if (notify) listener?.onCancel()
    }

    companion object {
        private const val TAG = "MediaServiceImpl"
    }
}
