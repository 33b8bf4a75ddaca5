// Stand-in for the tv.athena live SDK: the link-mic component (invite another user to a 1v1 link, reply,
// cancel, query, and the link unicasts). Requests go over the YY service channel to the server
// "lpfLiveinterconnect" (served in-process by the backend replacement, LinkMicServer), and the unicasts
// the server pushes ("lpfMedia" ...) are handed to the registered LinkMicUnicastListeners.
package tv.athena.live.api.link_mic

import android.view.ViewGroup
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.core.axis.AxisProvider
import tv.athena.core.sly.Sly
import tv.athena.live.api.IDataCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceManager
import tv.athena.service.api.event.Unicast

interface ILinkMicApi {
    fun sendInviteReq(targetUid: Long, sid: Long, inviteQueue: IntArray, businessType: Int, mediaType: Int, extendFlag: Long,
                      sourceExtend: String, callback: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>?)

    fun cancelInviteReq(inviteeId: Long, sid: Long, businessType: Int, callback: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>?)

    fun acceptInviteLiveInterconnectReq(inviterUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int, mediaTypes: IntArray,
                                        userPhotoInfo: Int, callback: IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>?)

    fun refuseInviteLiveInterconnectReq(inviterUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int, mediaTypes: IntArray,
                                        callback: IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>?)

    fun getInviteLiveInterconnectReq(targetUid: Long, businessTypes: IntArray, callback: IDataCallback<LpfLiveinterconnect.GetInviteLiveInterconnectResp>?)

    /** Moves the video of uid in room sid into container (no media here: only where it goes is kept). */
    fun switchVideoContainer(sid: String, uid: String, container: ViewGroup, index: Int)
}

interface ILinkMicService : ILinkMicApi {
    interface LinkMicUnicastListener {
        fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast)
        fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast)
        fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast)
        fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast)
    }

    fun addLinkMicUnicastListener(listener: LinkMicUnicastListener)

    fun removeLinkMicUnicastListener(listener: LinkMicUnicastListener)

    /** Refuses the invite of inviterUserInfo (in room sid) without waiting for the answer. */
    fun refuseInviteLiveInterconnectReq(sid: Long, inviterUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int, mediaTypes: IntArray)
}

class `ILinkMicService$$AxisBinder` : AxisProvider<ILinkMicService> {
    override fun buildAxisPoint(c: Class<ILinkMicService>): ILinkMicService = LinkMicService
}

object LinkMicService : ILinkMicService {
    const val SERVER = "lpfLiveinterconnect"
    const val UNICAST_SERVER = "lpfMedia"

    private val listeners = CopyOnWriteArrayList<ILinkMicService.LinkMicUnicastListener>()

    init {
        Sly.subscribe(this)
    }

    override fun addLinkMicUnicastListener(listener: ILinkMicService.LinkMicUnicastListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun removeLinkMicUnicastListener(listener: ILinkMicService.LinkMicUnicastListener) {
        listeners.remove(listener)
    }

    /** The link unicasts of the server, parsed and handed to every listener. */
    fun onUnicast(event: Unicast) {
        if (event.serverName != UNICAST_SERVER) return
        when (event.funcName) {
            "inviteLiveInterconnectUnicast" -> LpfLiveinterconnect.InviteLiveInterconnectUnicast.parseFrom(event.message)
                .let { info -> listeners.forEach { it.onInviteLiveInterconnect(info) } }
            "inviteLiveInterconnectResultUnicast" -> LpfLiveinterconnect.InviteLiveInterconnectResultUnicast.parseFrom(event.message)
                .let { info -> listeners.forEach { it.onInviteLiveInterconnectResult(info) } }
            "liveInterconnectEndUnicast" -> LpfLiveinterconnect.LiveInterconnectEndUnicast.parseFrom(event.message)
                .let { info -> listeners.forEach { it.onLiveInterconnectEnd(info) } }
            "applyConnectUpdateUnicast" -> LpfLiveinterconnect.ApplyConnectUpdateUnicast.parseFrom(event.message)
                .let { info -> listeners.forEach { it.onApplyConnectListUpdated(info) } }
        }
    }

    override fun sendInviteReq(targetUid: Long, sid: Long, inviteQueue: IntArray, businessType: Int, mediaType: Int, extendFlag: Long,
                               sourceExtend: String, callback: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>?) {
        val req = LpfLiveinterconnect.InviteLiveInterconnectReq().apply {
            invitee = invitee(targetUid, sid)
            this.inviteQueue = inviteQueue
            this.businessType = businessType
            this.mediaType = mediaType
            this.extendFlag = extendFlag
            this.sourceExtend = sourceExtend
        }
        send("inviteLiveInterconnect", req, { LpfLiveinterconnect.InviteLiveInterconnectResp() }, callback)
    }

    override fun cancelInviteReq(inviteeId: Long, sid: Long, businessType: Int, callback: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>?) {
        val req = LpfLiveinterconnect.InviteLiveInterconnectReq().apply {
            invitee = invitee(inviteeId, sid)
            this.businessType = businessType
            isCancelInvite = true
        }
        send("inviteLiveInterconnect", req, { LpfLiveinterconnect.InviteLiveInterconnectResp() }, callback)
    }

    override fun acceptInviteLiveInterconnectReq(inviterUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int, mediaTypes: IntArray,
                                                 userPhotoInfo: Int, callback: IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>?) {
        reply(inviterUserInfo, businessType, true, mediaTypes, userPhotoInfo, callback)
    }

    override fun refuseInviteLiveInterconnectReq(inviterUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int, mediaTypes: IntArray,
                                                 callback: IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>?) {
        reply(inviterUserInfo, businessType, false, mediaTypes, 0, callback)
    }

    override fun refuseInviteLiveInterconnectReq(sid: Long, inviterUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int, mediaTypes: IntArray) {
        reply(inviterUserInfo, businessType, false, mediaTypes, 0, null)
    }

    override fun getInviteLiveInterconnectReq(targetUid: Long, businessTypes: IntArray, callback: IDataCallback<LpfLiveinterconnect.GetInviteLiveInterconnectResp>?) {
        val req = LpfLiveinterconnect.GetInviteLiveInterconnectReq().apply {
            this.targetUid = targetUid
            this.businessTypes = businessTypes
        }
        send("getInviteLiveInterconnect", req, { LpfLiveinterconnect.GetInviteLiveInterconnectResp() }, callback)
    }

    val videoContainers = HashMap<String, ViewGroup>()

    override fun switchVideoContainer(sid: String, uid: String, container: ViewGroup, index: Int) {
        videoContainers["$sid/$uid"] = container
    }

    private fun reply(inviter: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int, accept: Boolean, mediaTypes: IntArray, mediaType: Int,
                      callback: IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>?) {
        val req = LpfLiveinterconnect.ReplyInviteLiveInterconnectReq().apply {
            inviterUserInfo = inviter
            this.businessType = businessType
            isAccept = accept
            this.mediaTypes = mediaTypes
            this.mediaType = mediaType
        }
        send("replyInviteLiveInterconnect", req, { LpfLiveinterconnect.ReplyInviteLiveInterconnectResp() }, callback)
    }

    private fun invitee(uid: Long, sid: Long) = LpfLiveinterconnect.LiveInterconnectInfo().apply {
        user = com.yy.liveplatform.proto.nano.LpfUser.UserInfo().apply { this.uid = uid }
        this.sid = sid
    }

    /** Sends req to SERVER.funcName; the answer goes to callback, a transport failure as its code. */
    private fun <T : MessageNano> send(funcName: String, req: MessageNano, newResp: () -> T, callback: IDataCallback<T>?) {
        ServiceManager.get()?.send("", SERVER, funcName, req, mapOf(), object : IMessageCallback<T> {
            override fun get(): T = newResp()

            override fun onMessageSuccess(response: MessageResponse<T>) {
                callback?.onDataLoaded(response.message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        }) ?: callback?.onDataNotAvailable(-1, "service channel not started")
    }
}
