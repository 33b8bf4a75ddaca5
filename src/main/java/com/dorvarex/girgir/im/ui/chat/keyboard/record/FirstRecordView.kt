/*
 * Recording is tracked by two fields, recording and startTime. A tap either requests the
 * microphone permission and starts through the media service, or stops. The service's RECORDING
 * state is what sets recording, stamps startTime and schedules autoStop. stop clears the flag,
 * cancels autoStop and measures the length from startTime. Detaching mid-recording stops without
 * sending, so a view that leaves the window never delivers a clip.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.record

import android.Manifest
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.mediaservice.api.AudioRecordState
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * The voice panel: a tap starts recording (after the microphone permission), the next tap stops and
 * hands the file and its length in seconds to the callback. Recordings stop at [MAX_SECONDS]; ones
 * shorter than a second are dropped.
 */
class FirstRecordView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var callback: ((String?, Int) -> Unit)? = null
    private var startTime = 0L
    private var recording = false
    private val recordButton: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_first_record_view, this)
        recordButton = findViewById(R.id.tv_record)
        // The local flag decides the action, and it turns true only when RECORDING arrives; a
        // second tap before then requests a start again.
        recordButton.setOnClickListener { if (recording) stop(true) else requestStart() }
    }

    fun setCallback(callback: (String?, Int) -> Unit) {
        this.callback = callback
    }

    private fun requestStart() {
        val activity = context as? FragmentActivity ?: return
        // The callback is registered on each tap, before the check, so start runs only once the
        // permission is granted; never-ask-again and cancel do nothing.
        PermissionDialogUtil.registerCallback(activity, object : PermissionDialogUtil.Callback {
            override fun onSuccess() = start(activity)
            override fun onNeverAskAgain() {}
            override fun onCancel() {}
        })
        PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.RECORD_AUDIO), R.string.permission_dialog_title, R.string.audio_chat_permission_content)
    }

    private fun start(activity: FragmentActivity) {
        val media = Axis.getService(IMediaService::class.java) ?: return
        // The limit handed to the recorder is MAX_SECONDS + 1, one above the point where autoStop
        // is posted to fire.
        media.startAudioRecord(activity, RecordManager.getInstance().source, MAX_SECONDS + 1, activity, activity) { state ->
            when (state) {
                AudioRecordState.RECORDING -> {
                    recording = true
                    startTime = SystemClock.elapsedRealtime()
                    recordButton.setText(R.string.im_record_stop)
                    postDelayed(autoStop, MAX_SECONDS * 1000L)
                }
                AudioRecordState.RELEASED -> if (!recording) ToastUtil.show(R.string.im_record_failed)
                else -> Unit
            }
        }
    }

    private val autoStop = Runnable { stop(true) }

    /** Ends the recording; [send] hands it to the callback when it lasted at least a second. */
    private fun stop(send: Boolean) {
        val activity = context as? FragmentActivity ?: return
        // Removing autoStop first keeps a manual stop from being followed by a second stop when
        // the delay runs out.
        removeCallbacks(autoStop)
        recording = false
        recordButton.setText(R.string.im_record_start)
        // Whole seconds, truncated: 1999 ms gives 1, and 999 ms gives 0, which the check below
        // rejects as too short.
        val seconds = ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt()
        Axis.getService(IMediaService::class.java)?.stopAudioRecord(activity) { file ->
            KLog.i(TAG, "record stopped ${file.path} ${seconds}s")
            // With send false (the detach path) or no file path, the clip is only logged.
            if (!send || file.path == null) return@stopAudioRecord
            if (seconds < 1) {
                ToastUtil.show(R.string.im_record_too_short)
            } else {
                callback?.invoke(file.path, seconds)
            }
        }
    }

    override fun onDetachedFromWindow() {
        if (recording) stop(false)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TAG = "FirstRecordView"
        const val MAX_SECONDS = 60
    }
}
