// Part of the in-process stand-in for the app backend (see Backend.kt): the "findYouRelation" server's likers
// ("为你心动"): who liked a user and when (addLike), listed newest first by findYouRelation.getUserLikerList.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.GirgirUser

object RelationServer : Backend.Server {
    private const val SERVER = "findYouRelation"

    /** uid -> (liker uid -> like time) */
    private val likes = HashMap<Long, MutableMap<Long, Long>>()

    override fun register(backend: Backend) {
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
