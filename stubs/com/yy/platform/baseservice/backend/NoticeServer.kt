// Part of the in-process stand-in for the app backend (see Backend.kt): the girgirNotice server's
// functions (first open after install, the notice of followed users who logged in again lately, each user's
// own chat topic templates). There is no audit: a stored template counts as approved (audit type 2).
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser

internal object NoticeServer : Backend.Server {
    private const val SERVER = "girgirNotice"
    private const val RECENT_LOGIN_MS = 24 * 3600 * 1000L
    private const val AUDIT_APPROVED = 2

    /** uid -> template id -> template */
    private val topics = HashMap<Long, LinkedHashMap<Long, GirgirNotice.CustomizeImTopicV1>>()
    private var nextTopicId = 1L

    fun clear() = topics.clear()

    /** The stored template [id] of the caller; refuses an id the caller does not own. */
    private fun Backend.Call.topic(id: Long) = topics[me()]?.get(id) ?: throw Backend.Refused(Backend.CODE_NOT_FOUND, "no topic $id")

    override fun register(backend: Backend) {
        backend.register(SERVER, "firstOpenAfterInstall", { GirgirNotice.FirstOpenAfterInstallReq() }) {
            GirgirNotice.FirstOpenAfterInstallResp()
        }
        backend.register(SERVER, "queryOldUserLoginNotice", { GirgirNotice.OldFriendLoginNoticeReq() }) {
            val now = System.currentTimeMillis()
            GirgirNotice.OldFriendLoginNoticeResp().apply {
                oldFriendList = BackendStore.follows[me()].orEmpty()
                    .filter { now - (BackendStore.logins[it] ?: 0L) <= RECENT_LOGIN_MS }
                    .mapNotNull { BackendStore.users[it] }.map { BackendStore.copy(it, GirgirUser.UserInfo()) }
                    .toTypedArray()
            }
        }
        backend.register(SERVER, "addCustomizeImTopicV1", { GirgirNotice.AddCustomizeImTopicV1Req() }) { req ->
            val topic = GirgirNotice.CustomizeImTopicV1().apply {
                id = nextTopicId++
                auditType = AUDIT_APPROVED
                topicName = req.topicName; textTopic = req.textTopic
                audioTopic = req.audioTopic; audioDuration = req.audioDuration
                picTopic = req.picTopic; picWidth = req.picWidth; picHeight = req.picHeight
                videoTopic = req.videoTopic; videoCover = req.videoCover; videoDuration = req.videoDuration
                videoWidth = req.videoWidth; videoHeight = req.videoHeight
            }
            topics.getOrPut(me()) { LinkedHashMap() }[topic.id] = topic
            GirgirNotice.AddCustomizeImTopicV1Resp()
        }
        backend.register(SERVER, "editCustomizeImTopicV1", { GirgirNotice.EditCustomizeImTopicV1Req() }) { req ->
            topic(req.id).apply {
                auditType = AUDIT_APPROVED
                topicName = req.topicName; textTopic = req.textTopic
                audioTopic = req.audioTopic; audioDuration = req.audioDuration
                picTopic = req.picTopic; picWidth = req.picWidth; picHeight = req.picHeight
                videoTopic = req.videoTopic; videoCover = req.videoCover; videoDuration = req.videoDuration
                videoWidth = req.videoWidth; videoHeight = req.videoHeight
            }
            GirgirNotice.EditCustomizeImTopicV1Resp()
        }
        backend.register(SERVER, "delCustomizeImTopicV1", { GirgirNotice.DelCustomizeImTopicV1Req() }) { req ->
            topics[me()]!!.remove(topic(req.id).id)
            GirgirNotice.DelCustomizeImTopicV1Resp()
        }
        backend.register(SERVER, "queryCustomizeImTopicV1", { GirgirNotice.QueryCustomizeImTopicV1Req() }) {
            GirgirNotice.QueryCustomizeImTopicV1Resp().apply {
                topics = this@NoticeServer.topics[me()].orEmpty().values
                    .map { BackendStore.copy(it, GirgirNotice.CustomizeImTopicV1()) }.toTypedArray()
            }
        }
    }
}
