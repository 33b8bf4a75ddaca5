// Part of the in-process stand-in for the app backend (see Backend.kt): what the "me" tab asks for — the
// personal-data missions (spfMission), the relation counts (findYouRelation) and the paid auto-hello /
// show-index switches (findYouUserPromote).
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.FindYouUserPromote
import com.girgir.proto.nano.GirgirUser
import com.yy.spf.proto.nano.SpfMission

internal object PersonalServer : Backend.Server {
    const val CODE_NOT_ALLOWED = 1
    const val CODE_NOT_DONE = 2

    /** Mission types: real-person avatar, about me, photo wall, interests, personalities. */
    private const val REALPERSON_AVATAR = 1
    private const val ABOUTME = 2
    private const val PHOTOWALL = 3
    private const val INTERESTS = 4
    private const val PERSONALITIES = 5
    private const val REWARD = 10

    override fun register(backend: Backend) {
        backend.register("spfMission", "queryPersonaldataMission", { SpfMission.QueryPersonaldataMissionReq() }) {
            val me = me()
            SpfMission.QueryPersonaldataMissionResp().apply {
                realpersonAvatar = mission(me, REALPERSON_AVATAR)
                aboutme = mission(me, ABOUTME)
                photowall = mission(me, PHOTOWALL)
                interests = mission(me, INTERESTS)
                personalities = mission(me, PERSONALITIES)
            }
        }
        backend.register("spfMission", "completePersonaldataMission", { SpfMission.CompletePersonaldataMissionReq() }) { req ->
            val me = me()
            SpfMission.CompletePersonaldataMissionResp().apply {
                if (req.missionType !in REALPERSON_AVATAR..PERSONALITIES || req.missionId != req.missionType) {
                    code = Backend.CODE_BAD_REQUEST; message = "no such mission"
                } else if (!done(me, req.missionType)) {
                    code = CODE_NOT_DONE; message = "mission not done"
                } else {
                    BackendStore.finishedMissions.getOrPut(me) { HashSet() }.add(req.missionType)
                }
            }
        }
        backend.register("spfMission", "queryMissionProgress", { SpfMission.QueryMissionProgressReq() }) {
            val me = me()
            val missions = (REALPERSON_AVATAR..PERSONALITIES).map { mission(me, it) }
            SpfMission.QueryMissionProgressResp().apply {
                progressMsg = SpfMission.MissionProgressMsg().apply {
                    missionDetailProgressMsgList = missions.map {
                        SpfMission.MissionDetailProgressMsg().apply { missionScore = if (it.isFinish) 1 else 0; missionTargetScore = 1 }
                    }.toTypedArray()
                    missionRewardMsg = SpfMission.MissionRewardMsg().apply { rewardNum = missions.filter { !it.isFinish }.sumOf { it.rewardNum } }
                }
            }
        }
        backend.register("findYouRelation", "getRelationshipStatistics", { FindYouRelation.GetRelationshipStatisticsReq() }) {
            val me = me()
            val following = BackendStore.follows[me].orEmpty()
            val followers = BackendStore.follows.filterValues { me in it }.keys
            FindYouRelation.GetRelationshipStatisticsResp().apply {
                relationshipStatisticsInfo = FindYouRelation.RelationshipStatisticsInfo().apply {
                    duplexRelationshipNum = following.count { it in followers }.toLong()
                    singleActiceNum = following.size.toLong()
                    singlePassiveNum = followers.size.toLong()
                }
            }
        }
        backend.register("findYouUserPromote", "getPersonalTabData", { FindYouUserPromote.GetPersonalTabDataReq() }) {
            val me = me()
            FindYouUserPromote.GetPersonalTabDataResp().apply {
                if (paidSwitches(me)) {
                    autoHelloItem = FindYouUserPromote.PersonalTabItem().apply { isOpen = BackendStore.autoHello[me] == true }
                    showIndexItem = FindYouUserPromote.PersonalTabItem().apply { isOpen = BackendStore.indexShow[me] == true }
                }
            }
        }
        backend.register("findYouUserPromote", "saveAutoHello", { FindYouUserPromote.SaveAutoHelloReq() }) { req ->
            val me = me()
            FindYouUserPromote.SaveAutoHelloResp().apply {
                if (paidSwitches(me)) BackendStore.autoHello[me] = req.status == 1 else { code = CODE_NOT_ALLOWED; message = "not allowed" }
            }
        }
    }

    /** The paid switches belong to female (gender 0) users of type 4. */
    private fun paidSwitches(uid: Long): Boolean = BackendStore.users[uid]?.let { it.gender == 0 && it.userType == 4 } == true

    private fun mission(uid: Long, type: Int) = SpfMission.PersonaldataMission().apply {
        missionId = type
        missionType = type
        isFinish = BackendStore.finishedMissions[uid]?.contains(type) == true
        rewardNum = REWARD
    }

    /** Whether the user's stored profile meets the mission (the photo wall is not stored: always met). */
    private fun done(uid: Long, type: Int): Boolean {
        val user: GirgirUser.UserInfo = BackendStore.users[uid] ?: return false
        return when (type) {
            REALPERSON_AVATAR -> user.identificationStatus == 1
            ABOUTME -> user.aboutMe.isNotEmpty()
            INTERESTS -> user.interests.isNotEmpty()
            PERSONALITIES -> user.personalities.isNotEmpty()
            else -> true
        }
    }
}
