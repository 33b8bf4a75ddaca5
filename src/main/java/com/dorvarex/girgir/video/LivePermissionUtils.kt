package com.dorvarex.girgir.video

import androidx.fragment.app.FragmentActivity
import tv.athena.live.api.IDataCallback

/** The permissions a video call needs (camera, microphone, phone state): see [VideoPermissionUtils]. */
object LivePermissionUtils {
    fun requestLivePermission(activity: FragmentActivity, callback: IDataCallback<Boolean>, reportEvent: Boolean) {
        VideoPermissionUtils.requestVideoPermissions(activity, callback, reportEvent)
    }
}
