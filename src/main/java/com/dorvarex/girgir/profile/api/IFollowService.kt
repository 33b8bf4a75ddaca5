package com.dorvarex.girgir.profile.api

import com.dorvarex.girgir.commonresource.callback.IDataCallback

/** Follow relations; clearCache drops what was cached for the previous login. */
interface IFollowService {
    fun clearCache()

    /** The block relation of uid and targetUid: 0 none, 1 uid blocked target, 2 target blocked uid, 3 both. */
    fun getBlockStatusData(uid: Long, targetUid: Long, callback: IDataCallback<Int>)

    /** Whether the current user follows [uid]; null when it is not known. */
    fun getFollowStatus(uid: Long): androidx.lifecycle.LiveData<Boolean>?

    /** Follows [uid]. */
    fun follow(uid: Long, context: android.content.Context)
}
