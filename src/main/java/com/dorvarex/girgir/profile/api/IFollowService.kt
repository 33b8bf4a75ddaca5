package com.dorvarex.girgir.profile.api

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.girgir.proto.nano.GirgirUser

/** Follow relations; clearCache drops what was cached for the previous login. */
interface IFollowService {
    fun clearCache()

    /** The block relation of uid and targetUid: 0 none, 1 uid blocked target, 2 target blocked uid, 3 both. */
    fun getBlockStatusData(uid: Long, targetUid: Long, callback: IDataCallback<Int>)

    /** Whether the current user follows [uid]; null when it is not known. */
    fun getFollowStatus(uid: Long): androidx.lifecycle.LiveData<Boolean>?

    /** Whether the current user follows [uid], asked again from the server when [refresh]. */
    fun getFollowStatusData(uid: Long, refresh: Boolean): androidx.lifecycle.LiveData<Boolean>?

    /** Follows [uid]. */
    fun follow(uid: Long, context: android.content.Context) = follow(true, uid, context, null)

    /** Follows ([isFollow]) or unfollows [uid]; [callback] gets the new state. */
    fun follow(isFollow: Boolean, uid: Long, context: android.content.Context?, callback: IDataCallback<Boolean>?)

    /** Blocks ([isBlock]) or unblocks [uid]; [callback] gets the new state. */
    fun block(isBlock: Boolean, uid: Long, callback: IDataCallback<Boolean>?)

    /** The current user's relation list: [relationshipType] 1 with [relationshipStatus] 1 following, 2 followers, 3 friends; type 2 the block list. */
    fun getRelationshipList(relationshipType: Int, relationshipStatus: Int, callback: IDataCallback<List<GirgirUser.UserInfo>>)
}
