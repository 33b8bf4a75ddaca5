package com.dorvarex.girgir.framework.util

/** Whether READ_PHONE_STATE was granted during this run (set by the login/privacy flows). */
object PermissionState {
    @Volatile
    var phoneStateGranted: Boolean = false
}
