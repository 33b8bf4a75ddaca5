// Part of the in-process stand-in for the app backend (see Backend.kt): the in-memory store its servers work on.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano

internal object BackendStore {
    val users = HashMap<Long, GirgirUser.UserInfo>()
    /** owner uid -> target uid -> remark name the owner gave the target */
    val remarks = HashMap<Long, HashMap<Long, String>>()
    val youthMode = HashMap<Long, Boolean>()
    val indexShow = HashMap<Long, Boolean>()
    val channels = HashMap<Long, String>()
    /** uid -> visitor uid -> last visit time (ms) */
    val visits = HashMap<Long, HashMap<Long, Long>>()
    /** uid -> when uid last listed its visitors (visits after it are unread) */
    val visitsReadAt = HashMap<Long, Long>()
    val bindInfos = HashMap<Long, List<GirgirUser.UserBindInfo>>()
    val heartbeats = HashMap<Long, Long>()
    val presidents = HashSet<Long>()
    /** uid -> users it greeted */
    val strikeUps = HashMap<Long, HashSet<Long>>()
    val domainReplacements = LinkedHashMap<String, String>()
    val rooms = HashMap<Long, Room>()
    /** uid -> uids it follows */
    val follows = HashMap<Long, HashSet<Long>>()
    /** uid -> auto-hello switched on */
    val autoHello = HashMap<Long, Boolean>()
    /** uid -> time of its last bind (login) */
    val logins = HashMap<Long, Long>()
    /** the index config: top-right entrance and the index entrance (ad) list */
    var indexEntrance: GirgirUser.EntranceInfo? = null
    val indexEntrances = ArrayList<GirgirUser.EntranceInfo>()
    /** uid -> personal-data mission types it completed */
    val finishedMissions = HashMap<Long, HashSet<Int>>()
    /** uid -> freeze ids it asked to unfreeze */
    val unfreezes = HashMap<Long, ArrayList<Long>>()

    /** A live room: a date room, or a party room when [party]. */
    class Room(val sid: Long, val ownerUid: Long, val party: Boolean = false) {
        val members = LinkedHashSet<Long>()
        /** applicant uid -> mic position */
        val applicants = LinkedHashMap<Long, Int>()
        /** invited uid -> inviter uid */
        val invites = HashMap<Long, Long>()
    }

    fun clear() {
        listOf(users, remarks, youthMode, indexShow, channels, visits, visitsReadAt, bindInfos, heartbeats, strikeUps, domainReplacements, rooms,
            follows, autoHello, finishedMissions, logins, unfreezes)
            .forEach { it.clear() }
        indexEntrances.clear()
        indexEntrance = null
        presidents.clear()
    }

    /** A copy, so an answer never shares the stored message. */
    fun <T : MessageNano> copy(message: T, empty: T): T = MessageNano.mergeFrom(empty, MessageNano.toByteArray(message))
}
