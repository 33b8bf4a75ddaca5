package com.dorvarex.girgir.video

import androidx.fragment.app.FragmentActivity
import tv.athena.live.api.IDataCallback

/** The permissions a voice call needs (microphone, phone state): see [VideoPermissionUtils]. */
object PermissionHelper {
    fun checkLivePermission(activity: FragmentActivity, callback: IDataCallback<Boolean>, reportEvent: Boolean) {
        VideoPermissionUtils.requestAudioPermission(activity, callback, reportEvent)
    }
}
