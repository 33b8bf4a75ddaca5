/*
 * Runs one 1-to-1 voice or video chat session on top of the room service APIs and publishes every
 * outcome through LiveData fields that the UI observes. init stores the ChatParams that every
 * later call reads, and it registers a watch listener that keeps the local mic, local camera and
 * remote camera flags in step with the server. The invite lifecycle goes through the link-mic API:
 * the caller side uses sendInvite and cancelInvite, and the callee side uses acceptInvite and
 * refuseInvite. startLive then starts the broadcast. Between onCreate and onDestroy the object is
 * subscribed to Sly, so the @MessageBinding handlers receive charge events and server unicasts,
 * which update money, intimacy, balance and cost-type state.
 */
package com.dorvarex.girgir.video.videochat.impl

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.RoomServiceApiBase
import com.dorvarex.girgir.blinddate.ChatLiveEvent
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.ChatParams
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.CostTypeChangeEvent
import com.dorvarex.girgir.blinddate.IVideoChatService
import com.dorvarex.girgir.blinddate.VideoChatFrom
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.widget.paging.tools.LockedLiveData
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.video.R
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.link.LinkInviteSourceExtend
import com.dorvarex.girgir.video.videochat.i.IVideoChat
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.video.videochat.repository.CostStandardRepository
import com.dorvarex.girgir.video.videochat.util.PayPhoneExtendParser
import com.dorvarex.girgir.watch.WatchListenerAdapter
import com.google.gson.Gson
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.bean.StartLiveParams
import tv.athena.live.api.wath.LiveStatus
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.revenue.api.message.CurrencyChargeEvent as CurrencyChargeMessage
import tv.athena.service.api.event.Unicast

/**
 * @Description [IVideoChat] 的实现，承载所有和直播、连麦、语聊相关的核心操作的接口。
 *
 */
class VideoChatImpl : RoomServiceApiBase(), IVideoChat {

    /**
     * Set to true only by cancelInvite, and nothing in this class sets it back to false. The
     * startLive success callback and isCancelInvite read it, so a cancel stays in force for the
     * rest of this instance's life.
     */
    private var cancelInviteFlag = false

    // region 对外提供使用的接口
    private var chatParams = ChatParams(
        isCall = false,
        sid = 0,
        targetUid = 0
    )

    /**
     * Replaces chatParams, which starts as sid 0 and targetUid 0, so init should run before any
     * other call here. Each call to init adds one more watch listener.
     */
    override fun init(params: ChatParams) {
        chatParams = params
        KLog.info(TAG, "init $params")
        RoomServiceApiBase.addWatchListener(object : WatchListenerAdapter() {
            override fun onMicLiveStatusChange(position: Int, uid: Long, liveStatus: LiveStatus, mediaType: Int) {
                super.onMicLiveStatusChange(position, uid, liveStatus, mediaType)
                KLog.info(
                    TAG, "onMicLiveStatusChange " +
                            "position" + position +
                            " uid" + uid +
                            " liveStatus" + liveStatus +
                            " mediaType" + mediaType
                )
                // The media type codes map as follows: 0 means both mic and camera are on, 1 means
                // mic only, and 2 means camera only. Any other value turns both off. For example,
                // mediaType 2 for the current user sets isMicOpen to false and isCameraOpen to
                // true.
                if (uid == AuthHelper.getUid()) {
                    isMicOpen.value = (mediaType == 0 || mediaType == 1)
                    isCameraOpen.value = (mediaType == 0 || mediaType == 2)
                } else {
                    // For any other uid, only the camera state is tracked. The remote mic state is
                    // not stored.
                    this@VideoChatImpl.isTargetUserCameraOpen.value =
                        (mediaType == 0 || mediaType == 2)
                }
            }

            override fun onStreamChange(position: Int, liveStatus: LiveStatus,
                                        mediaType: Int, lineStreamInfo: LineStreamInfo,
                                        index: Int) {
                super.onStreamChange(position, liveStatus, mediaType, lineStreamInfo, index)
                KLog.info(
                    TAG, "onStreamChange position" + position +
                            "  liveStatus" + liveStatus +
                            " mediaType" + mediaType
                )
                // This callback carries no uid, so the user is looked up through the mic seat at
                // this position. If there is no seat info or no user on the seat, no flag changes.
                val micInfo = RoomServiceApiBase.getWatchApi()
                    ?.getMicInfo(position)
                micInfo?.let { micInfo ->
                    micInfo.user?.let { userInfo ->
                        if (userInfo.uid == AuthHelper.getUid()) {
                            isMicOpen.value = (mediaType == 0 || mediaType == 1)
                            isCameraOpen.value = (mediaType == 0 || mediaType == 2)
                        } else {
                            this@VideoChatImpl.isTargetUserCameraOpen.value =
                                (mediaType == 0 || mediaType == 2)
                        }
                    }
                }
            }
        })
    }

    /** 连麦音视频类型传输的值 */
    private val mediaType: Int
        get() = when (chatParams.chatType) {
            // These are the same codes the listener decodes: video chats ask for 0 (mic plus
            // camera) and all other chat types ask for 1 (mic only).
            ChatType.VIDEO -> 0
            else -> 1
        }

    /**
     * 开始音视频
     */
    override fun startLive() {
        // Picks the capture mode: 1 for audio chats, and for video chats 0 only while isCameraOpen
        // is true. For example, a VIDEO chat where the user toggled the camera off starts with 1.
        val captureIndex = if (chatParams.chatType == ChatType.AUDIO) {
            1 // audio
        } else {
            if (isCameraOpen.value == true) {
                0
            } else {
                1   // switch is off, start audio
            }
        }
        KLog.info(TAG, "startLive(), isOpenCamera: ${isCameraOpen.value}, mediaType: $captureIndex")
        // The sid is sent as a string and chatType.value is sent as the business type. If the
        // broadcast API is null, nothing starts and startLiveResult keeps its value.
        RoomServiceApiBase.getBroadcastApi()?.startLive(
            StartLiveParams(
                "",
                "",
                "",
                chatParams.chatType.value,
                chatParams.sid.toString(),
                captureIndex = captureIndex,
                callback = object : IDataCallback<Int> {
                    override fun onDataLoaded(result: Int) {
                        KLog.info(TAG, "startLive() onDataLoaded, result: $result")

                        // If cancelInvite ran before the broadcast finished starting, the screen
                        // is told to finish, and startLiveResult is left without the success code.
                        if (cancelInviteFlag) {
                            KLog.warn(TAG, "startLive() success and isCancelInvite: $cancelInviteFlag")
                            finishActivityData.postValue(true)
                            return
                        }
                        // 0 means success. onPayConsumeConfirmEvent treats 0 as "already started",
                        // and stopLive and minimize reset the value to null.
                        startLiveResult.value = 0
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        KLog.info(TAG, "startLive() onDataNotAvailable, errorCode: $errorCode, desc: $desc")
                        // The raw error code is stored, so observers compare the value against 0
                        // to tell success from failure.
                        startLiveResult.value = errorCode
                    }
                }
            )
        )
    }

    /**
     * Sends one invite with queue entry 0. The source extend is JSON of LinkInviteSourceExtend(1,
     * playType), and a null playType becomes 0.
     */
    override fun sendInvite() {
        KLog.info(TAG, "sendInvite ${chatParams}")
        RoomServiceApiBase.getLinkMicApi()?.sendInviteReq(
            targetUid = chatParams.targetUid,
            sid = chatParams.sid,
            inviteQueue = intArrayOf(0),
            businessType = chatParams.chatType.value,
            mediaType = mediaType,
            extendFlag = 0L,
            sourceExtend = Gson().toJson(LinkInviteSourceExtend(1, chatParams.playType ?: 0)),
            callback = object : IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp> {
                override fun onDataLoaded(result: LpfLiveinterconnect.InviteLiveInterconnectResp) {
                    KLog.info(TAG, "sendInvite() success, result: $result")
                    // The reply's code, extend and waitSeconds are kept. cancelInvite later checks
                    // whether this code was 0.
                    inviteResult.value = VideoChatResultData(result.code, result.extend, result.waitSeconds)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    KLog.info(TAG, "sendInvite() failed, errorCode: $errorCode, desc: $desc")
                    // On failure the description becomes the message and waitSeconds keeps its
                    // default of 0.
                    inviteResult.value = VideoChatResultData(errorCode, desc)
                }
            }
        )
    }

    /**
     * Sends the failure event with the code as a string, the entry point and the target uid. A
     * second event is sent only when the chat was opened from LOCAL_VIDEO_INVITE_DIALOG. The "2"
     * here, "1" in reportInviteSuccess and "3" in cancelInvite are the three outcome values used
     * with the same event ids.
     */
    override fun reportInviteFailed(code: Int) {
        Axis.getService(IHiido::class.java)?.sendEvent(
            "20603", "0022", "2",
            code.toString(),
            chatParams.from.value.toString(), chatParams.targetUid.toString(), hiidoReportType
        )
        if (chatParams.from == VideoChatFrom.LOCAL_VIDEO_INVITE_DIALOG) {
            Axis.getService(IHiido::class.java)
                ?.sendEvent("20112", "0008", "0")
        }
    }

    /**
     * Same event as reportInviteFailed, but with outcome "1" and an empty code field.
     */
    override fun reportInviteSuccess() {
        Axis.getService(IHiido::class.java)?.sendEvent(
            "20603", "0022", "1",
            "",
            chatParams.from.value.toString(), chatParams.targetUid.toString(), hiidoReportType
        )
        if (chatParams.from == VideoChatFrom.LOCAL_VIDEO_INVITE_DIALOG) {
            Axis.getService(IHiido::class.java)
                ?.sendEvent("20112", "0008", "1")
        }
    }

    // 接收Invite的界面执行接受
    override fun acceptInvite(receiveLinkInviteUnicastData: LpfLiveinterconnect.InviteLiveInterconnectUnicast) {
        KLog.info(TAG, "acceptInvite receiveLinkInviteUnicastData$receiveLinkInviteUnicastData")
        // Answers with the inviter info taken from the received unicast. The mediaType value is
        // passed as userPhotoInfo.
        RoomServiceApiBase.getLinkMicApi()?.acceptInviteLiveInterconnectReq(
            inviterUserInfo = receiveLinkInviteUnicastData.inviteUserInfo,
            businessType = chatParams.chatType.value,
            mediaTypes = intArrayOf(0),
            userPhotoInfo = mediaType,
            callback = object : IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp> {
                override fun onDataLoaded(result: LpfLiveinterconnect.ReplyInviteLiveInterconnectResp) {
                    KLog.info(TAG, "acceptInvite onDataLoaded: $result")
                    // The whole response is kept in responseData, so observers can read more than
                    // the code and the extend.
                    acceptLinkResult.value = VideoChatResultData(result.code, result.extend, responseData = result)

                    // Only a reply code of 0 moves the shared chat status to LIVING. The
                    // acceptLinkResult update and the report below happen for every code.
                    if (result.code == 0) {
                        Axis.getService(IVideoChatService::class.java)
                            ?.setChatLivingStatus(ChatLiveStatus.LIVING)
                    }

                    Axis.getService(IHiido::class.java)?.sendEvent(
                        "20603", "0023", "1",
                        "",
                        chatParams.targetUid.toString(), hiidoReportType
                    )
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    KLog.info(TAG, "acceptInvite errorCode: $errorCode, desc: $desc")
                    acceptLinkResult.value = VideoChatResultData(errorCode, desc)
                    Axis.getService(IHiido::class.java)?.sendEvent(
                        "20603", "0023", "2",
                        errorCode.toString(),
                        chatParams.targetUid.toString(), hiidoReportType
                    )
                }
            }
        )
    }

    override fun refuseInvite(replyInviteUserInfo: LpfLiveinterconnect.LiveInterconnectInfo) {
        KLog.info(TAG, "refuseInvite replyInviteUserInfo$replyInviteUserInfo")
        // On success the manager broadcasts a REFUSE live event and outcome "3" is reported. On
        // failure the error is only logged.
        RoomServiceApiBase.getLinkMicApi()?.refuseInviteLiveInterconnectReq(
            replyInviteUserInfo,
            chatParams.chatType.value,
            intArrayOf(0),
            callback = object : IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp> {
                override fun onDataLoaded(result: LpfLiveinterconnect.ReplyInviteLiveInterconnectResp) {
                    KLog.info(TAG, "refuseInvite onDataLoaded: $result")
                    VideoChatManager.getInstance().notifyLiveEvent(ChatLiveEvent.REFUSE)
                    Axis.getService(IHiido::class.java)?.sendEvent(
                        "20603", "0023", "3",
                        "",
                        chatParams.targetUid.toString(), hiidoReportType
                    )
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    KLog.info(TAG, "refuseInvite() errorCode: $errorCode, desc: $desc")
                }
            }
        )
    }

    /**
     * The flag is set before the request is sent, so a startLive callback that arrives while the
     * cancel is in flight already finishes the screen.
     */
    override fun cancelInvite(needSendIM: Boolean) {
        KLog.info(TAG, "refuseInvite needSendIM$needSendIM")
        cancelInviteFlag = true
        RoomServiceApiBase.getLinkMicApi()?.cancelInviteReq(
            inviteeId = chatParams.targetUid,
            sid = chatParams.sid,
            businessType = chatParams.chatType.value,
            callback = object : IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp> {
                override fun onDataLoaded(result: LpfLiveinterconnect.InviteLiveInterconnectResp) {
                    KLog.info(TAG, "cancelInvite() result: $result, inviteResult: ${inviteResult.value}")
                    // 邀请已成功发出时，取消后再发一条文本消息
                    if (needSendIM && inviteResult.value?.code == 0) {
                        // The follow-up text is sent only when needSendIM is true and the earlier
                        // invite reply had code 0. A failed or missing invite sends no message.
                        send1v1Message(1, ResourceUtils.getString(R.string.call_send_message))
                    }
                    VideoChatManager.getInstance().notifyLiveEvent(ChatLiveEvent.CANCEL)
                    Axis.getService(IHiido::class.java)?.sendEvent(
                        "20603", "0022", "3",
                        "",
                        chatParams.from.value.toString(), chatParams.targetUid.toString(), hiidoReportType
                    )
                    // The screen is told to finish on both success and failure, so a failed cancel
                    // still closes the call UI.
                    finishActivityData.postValue(true)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    KLog.info(TAG, "cancelInvite(), errorCode: $errorCode, desc: $desc")
                    finishActivityData.postValue(true)
                }
            }
        )
    }

    /**
     * Clearing startLiveResult means a later charge event is no longer skipped as "already
     * started".
     */
    override fun stopLive() {
        VideoChatManager.getInstance().stopLive2()
        startLiveResult.value = null
    }

    override fun operateCamera(uid: Long) {
        // Flips the local flag before calling ILink. If the value is null, null.not() stays null,
        // and both the preview and the report then count as closed. The report sends 2 for on and
        // 1 for off.
        isCameraOpen.value = isCameraOpen.value?.not()
        val liveProxyApi = RoomServiceApiBase.getService(ILink::class.java)
        liveProxyApi?.operateCamera(uid)
        startPreviewData.value = isCameraOpen.value
        PayPhoneExtendParser.reportCameraOperate(if (isCameraOpen.value == true) 2 else 1)
    }

    override fun operateMic(uid: Long) {
        // Same toggle-then-report order as operateCamera, using the same 2/1 on/off codes.
        isMicOpen.value = isMicOpen.value?.not()
        val liveProxyApi = RoomServiceApiBase.getService(ILink::class.java)
        liveProxyApi?.operateMic(uid)
        PayPhoneExtendParser.reportMicOperate(if (isMicOpen.value == true) 2 else 1)
    }

    override fun startLiveTimer(initialStartSecond: Long) {
        // The timer state lives in VideoChatManager, and startLiveTimeData exposes its text.
        VideoChatManager.getInstance().startLiveTimer2(initialStartSecond)
    }

    override fun stopLiveTimer() {
        VideoChatManager.getInstance().stopLiveTimer2()
    }

    // endregion

    // region 给外部 ui 冒可用的 liveData
    override val startPreviewData = MutableLiveData<Boolean>()

    /**
     * Only the watch listener changes this value. It starts as false until the server reports the
     * remote user's media type.
     */
    override val isTargetUserCameraOpen = MutableLiveData<Boolean>(false)

    /**
     * Starting as true means a video chat captures with mode 0 unless the user toggles the camera
     * off before startLive.
     */
    override val isCameraOpen = MutableLiveData<Boolean>(true)

    override val isMicOpen = MutableLiveData<Boolean>(true)

    /**
     * Read through from the manager on each access, so this instance holds no timer text of its
     * own.
     */
    override val startLiveTimeData: MutableLiveData<String>
        get() = VideoChatManager.getInstance().timeTextLiveData

    override var costStandard: LpfExtbzPayphone.CostStandard = LpfExtbzPayphone.CostStandard()

    override val freeTimeCallTimeData: MutableLiveData<Long>
        get() = VideoChatManager.getInstance().freeTimeLiveData

    /**
     * Filled by the income and balance unicasts, which differ only in the value of addBtnVisible.
     */
    override val moneyViewData = MutableLiveData<MoneyData>()

    /**
     * null means no result yet, and 0 means success. Any other value is either an error code from
     * startLive or 40400, which the charge and unlock handlers set.
     */
    override val startLiveResult = MutableLiveData<Int>()

    override val inviteResult = MutableLiveData<VideoChatResultData>()

    override val acceptLinkResult = MutableLiveData<VideoChatResultData>()

    override val audienceAcceptData = MutableLiveData<Boolean>()

    override val finishActivityData = MutableLiveData<Boolean>()

    /**
     * Starts as true and is changed only through setSmallPreview.
     */
    override val isSmallPreview = MutableLiveData<Boolean>(true)

    /**
     * Kept private and handed out through getUserIntimacy. Intimacy unicasts for the current
     * target also update it.
     */
    private val userIntimacy = MutableLiveData<GirgirNotice.UserIntimacy?>()

    /**
     * Set only for balance-not-enough unicasts whose sid matches this chat.
     */
    override val balanceNotEnoughData = MutableLiveData<LpfExtbzPayphone.BalanceNotEnoughUnicast>()

    @DontProguardClass
    data class MoneyData(
        val currencyType: Int,
        val money: Long,
        val addBtnVisible: Boolean
    )

    @DontProguardClass
    data class VideoChatResultData(
        val code: Int,
        val message: String,
        val waitSeconds: Int? = 0,
        val responseData: LpfLiveinterconnect.ReplyInviteLiveInterconnectResp? = null
    )

    /**
     * Only operateLoudSpeaker writes it: true after turning the speaker on and false after turning
     * it off.
     */
    override val loudSpeakerData = LockedLiveData<Boolean>()

    // endregion

    override fun onCreate() {
        // The subscription lets the @MessageBinding handlers below receive events until onDestroy
        // unsubscribes.
        Sly.subscribe(this)
        KLog.info(TAG, "onCreate")
    }

    override fun onDestroy() {
        KLog.info(TAG, "onDestroy")
        Sly.unSubscribe(this)
        // Dropping the cache means the first video cost event of the next session is always
        // posted.
        cacheCostTypeChangeEvent = null
    }

    override fun startCallerTimer(waitSeconds: Int) {
        // The countdown is kept by VideoChatManager, and waitSeconds is passed as given.
        VideoChatManager.getInstance().startCallerTimer(waitSeconds)
    }

    override fun getCostStandard(callback: com.dorvarex.girgir.commonresource.callback.IDataCallback<LpfExtbzPayphone.CostStandard>) {
        // Queries for the logged-in uid, not the target, together with the current chat type.
        CostStandardRepository.queryCostStandard(AuthHelper.getUid(), chatParams.chatType, callback)
    }

    override fun send1v1Message(type: Int, text: String) {
        VideoChatManager.getInstance().send1v1Message(type, text)
    }

    override fun isCancelInvite(): Boolean {
        KLog.info(TAG, "isCancelInvite() $cancelInviteFlag")
        // Stays true once cancelInvite has run, because the flag is never reset here.
        return cancelInviteFlag
    }

    override fun queryPhoneIsHungUp(callback: ((isHungUp: Boolean) -> Unit)?) {
        // The callback is invoked, with true, only when the server reports no pending invite. When
        // an invite is still pending, or the request fails, the callback is not invoked at all.
        RoomServiceApiBase.getLinkMicApi()?.getInviteLiveInterconnectReq(
            targetUid = chatParams.targetUid,
            businessTypes = intArrayOf(chatParams.chatType.value),
            callback = object : IDataCallback<LpfLiveinterconnect.GetInviteLiveInterconnectResp> {
                override fun onDataLoaded(result: LpfLiveinterconnect.GetInviteLiveInterconnectResp) {
                    KLog.info(TAG, "queryPhoneIsHungUp() isInvited: ${result.isInvited}")
                    if (!result.isInvited) {
                        callback?.invoke(true)
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                }
            }
        )
    }

    override fun setAudienceAcceptData() {
        // Once set, the flag stays true until minimize posts null.
        audienceAcceptData.value = true
    }

    override val isVideoMediaType: Boolean
        get() = when (chatParams.chatType) {
            ChatType.VIDEO -> true
            else -> false
        }

    override val hiidoReportType: String
        get() = when (chatParams.chatType) {
            ChatType.VIDEO -> "2"
            else -> "1"
        }

    override fun stopPreview() {
        // Always removes the local broadcast view. The remote video is removed only for video
        // chats, keyed by sid and target uid.
        RoomServiceApiBase.getBroadcastApi()?.destroyBroadcastView()
        if (chatParams.isVideoType()) {
            RoomServiceApiBase.getVideoAreaApi()?.removeVideo(chatParams.sid.toString(), chatParams.targetUid.toString())
        }
    }

    override fun setSmallPreview(smallPreview: Boolean) {
        KLog.info(TAG, "setSmallPreview $smallPreview")
        isSmallPreview.value = smallPreview
    }

    override fun minimize() {
        // Each result field is cleared with postValue, so the reset happens on the main thread
        // after this call returns. Observers that attach later see null instead of the last
        // result.
        startLiveResult.postValue(null)
        acceptLinkResult.postValue(null)
        inviteResult.postValue(null)
        audienceAcceptData.postValue(null)
        finishActivityData.postValue(null)
        balanceNotEnoughData.postValue(null)
    }

    override fun getUserIntimacy(): MutableLiveData<GirgirNotice.UserIntimacy?> {
        // Returns the LiveData at once. The value arrives later, and an empty or null map leaves
        // the previous value in place.
        Axis.getService(IIMChatService::class.java)
            ?.getUserIntimacyMapNormal(longArrayOf(chatParams.targetUid), callback = { map, _ ->
                if (!map.isNullOrEmpty()) {
                    userIntimacy.value = map[chatParams.targetUid]
                }
            })
        return userIntimacy
    }

    /**
     * 操作外放设备， 语音使用
     */
    override fun operateLoudSpeaker() {
        // Toggles according to the engine's current state rather than loudSpeakerData. The report
        // uses 1 for off and 2 for on, the same as the camera and mic reports. If the broadcast
        // API is null, nothing changes.
        RoomServiceApiBase.getBroadcastApi()?.let {
            if (it.isLoudspeakerEnabled()) {
                it.setLoudspeaker(-1, null)
                loudSpeakerData.setValue(false)
                ToastUtils.showToast(ResourceUtils.getString(R.string.loud_speaker_closed))
                PayPhoneExtendParser.reportLoudSpeakerOperate(1)
            } else {
                it.setLoudspeaker(200, null)
                loudSpeakerData.setValue(true)
                ToastUtils.showToast(ResourceUtils.getString(R.string.loud_speaker_opened))
                PayPhoneExtendParser.reportLoudSpeakerOperate(2)
            }
        }
    }

    /**
     * 缓存当前语音/视频的费用类型
     */
    override var cacheCostTypeChangeEvent: CostTypeChangeEvent? = null

    // region sly 相关
    @MessageBinding
    fun onPayConsumeConfirmEvent(event: CurrencyChargeMessage?) {
        // A null event is only logged, and no state changes.
        if (event == null) {
            // 充值失败！
            KLog.info(TAG, "充值失败！")
            return
        }

        KLog.info(TAG, "充值广播成功！CurrencyChargeMessage:value = ${event.message.toString()}")

        // A successful start already in place makes the charge event irrelevant.
        if (startLiveResult.value == 0) {
            KLog.info(TAG, "onPayConsumeConfirmEvent() already startLive")
            return
        }

        // The caller side is signalled through startLiveResult with 40400. The callee side is
        // signalled through acceptLinkResult with code 40401 and an empty message.
        if (chatParams.isCall()) {
            startLiveResult.value = 40400
        } else {
            acceptLinkResult.value = VideoChatResultData(40401, "")
        }
    }

    @MessageBinding
    fun onIncomeUnicast(event: Unicast) {
        // Unicasts addressed to any other uid are dropped before parsing.
        if (AuthHelper.getUid() != event.uid) {
            return
        }

        // The handler dispatches on the pair of serverName and funcName, and unknown pairs are
        // ignored.
        if ("incomeUnicast" == event.funcName && "lpfExtbzPayphone" == event.serverName) {
            val unicast = LpfExtbzPayphone.IncomeUnicast.parseFrom(event.message)
            KLog.info(TAG, "onIncomeUnicast() cType: ${unicast.currencyType}, income: ${unicast.income}, type: ${unicast.type}.")
            moneyViewData.value = MoneyData(unicast.currencyType, unicast.income, false)
            // Income unicasts have no cost amount, so 0 is passed as the free time.
            compareFreeTimeDataAndNotify(chatParams.playType, unicast.extend, 0, unicast.type)
        } else if ("userBalanceUnicast" == event.funcName && "lpfExtbzPayphone" == event.serverName) {
            val unicast = LpfExtbzPayphone.UserBalanceUnicast.parseFrom(event.message)
            KLog.info(TAG, "userBalanceUnicast() cType: ${unicast.currencyType}, balance: ${unicast.balance}, type: ${unicast.type}")
            moneyViewData.value = MoneyData(unicast.currencyType, unicast.balance, true)
            // The cost amount is narrowed with toInt before it is passed as the free time.
            compareFreeTimeDataAndNotify(chatParams.playType, unicast.extend, unicast.costAmount.toInt(), unicast.type)
        } else if (event.serverName == "love100LivePlay" && event.funcName == "unlockOneToOneVideoUnicast") {
            KLog.info(TAG, "unlockOneToOneVideoUnicast()")
            val unicast = GirgirLiveplay.UnlockOneToOneVideoUnicast.parseFrom(event.message)
            // Only an unlock for the current target triggers the same 40400 start signal that the
            // charge handler uses.
            if (unicast != null && unicast.targetUid == chatParams.targetUid) {
                startLiveResult.value = 40400
            }
        } else if (event.serverName == "love100Notice" && event.funcName == "updateUserIntimacyUnicast") {
            val unicast = GirgirNotice.UpdateUserIntimacyUnicast.parseFrom(event.message)
            unicast?.let {
                if (it.userIntimacy.targetUid == chatParams.targetUid) {
                    KLog.info(TAG, "updateUserIntimacyUnicast(), rsp:$unicast")
                    userIntimacy.value = it.userIntimacy
                }
            }
        } else if ("lpfExtbzPayphone" == event.serverName && "balanceNotEnoughUnicast" == event.funcName) {
            val unicast = LpfExtbzPayphone.BalanceNotEnoughUnicast.parseFrom(event.message)
            KLog.info(TAG, "onBalanceNotEnoughEvent() sid: $unicast")
            // Unicasts for another session's sid are ignored, so an earlier call's notice cannot
            // reach this UI.
            if (unicast.sid != chatParams.sid) {
                return
            }
            balanceNotEnoughData.value = unicast
        }
    }

    /**
     * Only cost type 0 is handled. An empty extend stops processing, and malformed JSON leaves
     * both parsed values at 0. An event is posted only the first time or when the cost type
     * changes. For example, with cached costType 1, an extend of {"costType":1,"freeTime":30}
     * posts nothing and keeps the old cache. An extend of {"costType":0} posts an event with
     * previous type 1 and new type 0.
     */
    private fun compareFreeTimeDataAndNotify(playType: Int?, extend: String, freeTime: Int?, costType: Int) {
        if (costType != 0) {    //仅关心 video
            KLog.info(TAG, "video cost type is $costType. not care, ignored.")
            return
        }

        if (TextUtils.isEmpty(extend)) {
            KLog.info(TAG, "compareFreeTimeDataAndNotify with extend $extend.")
            return
        }

        var newCostType = 0
        var newFreeTime = 0
        try {
            val jsonObject = JSONObject(extend)
            newCostType = jsonObject.optInt("costType", 0)
            newFreeTime = jsonObject.optInt("freeTime", 0)
        } catch (e: Exception) {
            KLog.warn(TAG, e.stackTraceToString())
        }

        // Argument order is playType (0 if null), the previous cost type (0 when nothing is
        // cached), the new cost type, the new free time from JSON, and the caller's freeTime (0 if
        // null).
        val newEvent = CostTypeChangeEvent(playType ?: 0, (cacheCostTypeChangeEvent?.costType ?: 0), newCostType, newFreeTime, freeTime ?: 0)
        KLog.info(TAG, "compareFreeTimeDataAndNotify newEvent = $newEvent, preEvent = $cacheCostTypeChangeEvent.")

        // Because the cache is replaced only here, a change in free time alone never updates the
        // cache and never posts an event.
        if ((cacheCostTypeChangeEvent == null) || (newCostType != cacheCostTypeChangeEvent?.costType)) {
            cacheCostTypeChangeEvent = newEvent
            Sly.postMessage(newEvent)
        }
    }

    // endregion

    companion object {
        private const val TAG = "VideoChatImpl"
    }
}
