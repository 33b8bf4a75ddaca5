// Part of the in-process stand-in for the app backend (see Backend.kt): the follow and block relations
// (findYouRelation) — the relation lists, follow/unfollow, block/unblock and one follow status. The follow
// store is the one getRelationshipStatistics counts; the block store is the one getBlockStatus reads. Also the
// likers ("为你心动"): who liked a user and when (addLike), listed newest first by getUserLikerList.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.GirgirUser

object RelationServer : Backend.Server {
    private const val SERVER = "findYouRelation"
    const val CODE_NO_USER = 1
    const val CODE_SELF = 2

    /** uid -> (liker uid -> like time) */
    private val likes = HashMap<Long, MutableMap<Long, Long>>()

    override fun register(backend: Backend) {
        backend.register(SERVER, "getRelationshipList", { FindYouRelation.GetRelationshipListReq() }) { req ->
            val me = me()
            val following = BackendStore.follows[me].orEmpty()
            val followers = BackendStore.follows.filterValues { me in it }.keys
            val uids = if (req.relationshipType == 2) LinkMicServer.blocks[me].orEmpty() else when (req.relationshipStatus) {
                1 -> following
                2 -> followers
                else -> following.filter { it in followers }
            }
            FindYouRelation.GetRelationshipListResp().apply {
                userInfos = uids.sorted().drop(req.offset.coerceAtLeast(0))
                    .take(if (req.count > 0) req.count else Int.MAX_VALUE)
                    .mapNotNull { UserServer.userFor(me, it) }.toTypedArray()
            }
        }
        backend.register(SERVER, "follow", { FindYouRelation.FollowReq() }) { req ->
            val me = me()
            FindYouRelation.FollowResp().apply {
                when {
                    req.targetUid == me -> { code = CODE_SELF; message = "cannot follow yourself" }
                    req.targetUid !in BackendStore.users -> { code = CODE_NO_USER; message = "no such user" }
                    req.isFollow -> BackendStore.follows.getOrPut(me) { HashSet() }.add(req.targetUid)
                    else -> BackendStore.follows[me]?.remove(req.targetUid)
                }
            }
        }
        backend.register(SERVER, "block", { FindYouRelation.BlockReq() }) { req ->
            val me = me()
            FindYouRelation.BlockResp().apply {
                when {
                    req.targetUid == me -> { code = CODE_SELF; message = "cannot block yourself" }
                    req.isBlock -> LinkMicServer.block(me, req.targetUid)
                    else -> LinkMicServer.blocks[me]?.remove(req.targetUid)
                }
            }
        }
        backend.register(SERVER, "getFollowStatus", { FindYouRelation.GetFollowStatusReq() }) { req ->
            FindYouRelation.GetFollowStatusResp().apply { isFollow = BackendStore.follows[me()]?.contains(req.targetUid) == true }
        }
        backend.register(SERVER, "getUserLikerList", { FindYouRelation.GetUserLikerListReq() }) { req ->
            val me = me()
            val all = synchronized(this@RelationServer) { likes[me].orEmpty().entries.sortedByDescending { it.value } }
            FindYouRelation.GetUserLikerListResp().apply {
                userLikers = all.drop(req.offset.coerceAtLeast(0)).take(if (req.count > 0) req.count else all.size)
                    .mapNotNull { (liker, time) ->
                        BackendStore.users[liker]?.let { stored ->
                            FindYouRelation.UserLiker().apply {
                                userInfo = BackendStore.copy(stored, GirgirUser.UserInfo()); likeTime = time
                            }
                        }
                    }.toTypedArray()
            }
        }
    }

    /** Records that likerUid liked uid now. */
    @Synchronized
    fun addLike(likerUid: Long, uid: Long) {
        likes.getOrPut(uid) { HashMap() }[likerUid] = System.currentTimeMillis() + likes[uid].orEmpty().size
    }

    @Synchronized
    fun clear() = likes.clear()
}
