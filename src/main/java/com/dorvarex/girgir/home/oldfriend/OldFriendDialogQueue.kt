package com.dorvarex.girgir.home.oldfriend

import tv.athena.klog.api.KLog

/** Old-friend dialogs waiting to be shown; MainActivity references it to set it up before the waiting dialogs. */
object OldFriendDialogQueue {
    init {
        KLog.i("OldFriendDialogQueue", "init")
    }
}
