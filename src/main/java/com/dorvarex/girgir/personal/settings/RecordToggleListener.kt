/*
 * Toggles audio recording through the media service: a click while recording stops it, and a click
 * in any other state starts a new recording. The recorder is tied to the fragment's view lifecycle
 * owner. The start call's state listener keeps the record_toggle button label in step with the
 * recorder, so one button handles both actions.
 */
package com.dorvarex.girgir.personal.settings

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.mediaservice.api.AudioRecordState
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.profile.api.IUserService
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

class RecordToggleListener(private val fragment: ShakeSettingFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // This is null when no IMediaService is registered, and a null state falls through to the
        // start branch below.
        val recordeState = Axis.getService(IMediaService::class.java)?.let {
            it.getAudioRecorderState(fragment.viewLifecycleOwner)
        }
        if (recordeState == AudioRecordState.RECORDING) {
            Axis.getService(IMediaService::class.java)?.let {
                // The callback receives the recording result, and the path is logged only when it
                // is non-empty.
                it.stopAudioRecord(fragment.viewLifecycleOwner) { result ->
                    Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.uid

                    if (!TextUtils.isEmpty(result.path)) {
                        Log.i(ShakeSettingFragment.TAG, "recorder finished, path = ${result.path}")
                    }
                }
            }
        } else {
            Axis.getService(IMediaService::class.java)?.let {
                it.startAudioRecord(
                    fragment.requireContext(),
                    "float_buttle", 1,
                    fragment.viewLifecycleOwner, fragment.activity as FragmentActivity,
                    stateListener = { state ->
                        if (state == AudioRecordState.RECORDING) {
                            fragment.requireView().findViewById<Button>(R.id.record_toggle).setText("结束")
                        } else if (state != AudioRecordState.RELEASED) {
                            // Every state other than RECORDING and RELEASED resets the label;
                            // RELEASED leaves it unchanged.
                            fragment.requireView().findViewById<Button>(R.id.record_toggle).setText("录音")
                        }
                    }
                )
            }
        }
    }
}
