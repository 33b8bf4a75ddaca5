/*
 * Declares the contract for one video or voice chat session between the chat views and its
 * implementation. Invite handling, live start and stop, mic, camera and loudspeaker toggles,
 * timers and cost queries are commands, and their outcomes come back through the exposed LiveData
 * fields or through callbacks. The interface extends both IBaseApi and IRoomServiceApi. The
 * extension functions at the end add getter-style call forms that only read the matching property,
 * so they hold no state of their own.
 */
package com.dorvarex.girgir.video.videochat.i

import androidx.lifecycle.MutableLiveData
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.blinddate.ChatParams
import com.dorvarex.girgir.blinddate.CostTypeChangeEvent
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.core.IRoomServiceApi
import com.dorvarex.girgir.framework.widget.paging.tools.LockedLiveData
import com.dorvarex.girgir.video.videochat.impl.VideoChatImpl
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

interface IVideoChat : IBaseApi, IRoomServiceApi {
    fun init(params: ChatParams)

    fun setSmallPreview(smallPreview: Boolean)

    fun acceptInvite(receiveLinkInviteUnicastData: LpfLiveinterconnect.InviteLiveInterconnectUnicast)

    fun refuseInvite(replyInviteUserInfo: LpfLiveinterconnect.LiveInterconnectInfo)

    fun startCallerTimer(waitSeconds: Int)

    fun setAudienceAcceptData()

    fun reportInviteSuccess()

    fun reportInviteFailed(code: Int)

    fun operateLoudSpeaker()

    fun operateMic(uid: Long)

    fun operateCamera(uid: Long)

    fun startLive()

    fun stopLive()

    fun stopPreview()

    /**
     * Callers that leave out the argument start the timer with an initialStartSecond of 0.
     */
    fun startLiveTimer(initialStartSecond: Long = 0)

    fun stopLiveTimer()

    /**
     * Leaving out the argument passes needSendIM as true.
     */
    fun cancelInvite(needSendIM: Boolean = true)

    fun minimize()

    fun getCostStandard(callback: IDataCallback<LpfExtbzPayphone.CostStandard>)

    fun queryPhoneIsHungUp(callback: ((Boolean) -> Unit)?)

    val hiidoReportType: String

    val isSmallPreview: MutableLiveData<Boolean>

    val startPreviewData: MutableLiveData<Boolean>

    val startLiveResult: MutableLiveData<Int>

    val acceptLinkResult: MutableLiveData<VideoChatImpl.VideoChatResultData>

    val freeTimeCallTimeData: MutableLiveData<Long>

    val startLiveTimeData: MutableLiveData<String>

    val balanceNotEnoughData: MutableLiveData<LpfExtbzPayphone.BalanceNotEnoughUnicast>

    val moneyViewData: MutableLiveData<VideoChatImpl.MoneyData>

    val isCameraOpen: MutableLiveData<Boolean>
    val isMicOpen: MutableLiveData<Boolean>
    /**
     * Unlike the caller's own camera and mic flags, this holder is nullable, so observers must
     * null-check it before subscribing.
     */
    val isTargetUserCameraOpen: MutableLiveData<Boolean>?
    val loudSpeakerData: LockedLiveData<Boolean>

    /**
     * 是否是视频类型的会话
     */
    val isVideoMediaType: Boolean

    /**
     * Declared var, so implementations must let callers replace the cost standard, not just read
     * it.
     */
    var costStandard: LpfExtbzPayphone.CostStandard
    fun isCancelInvite(): Boolean

    fun sendInvite()

    fun send1v1Message(type: Int, text: String)

    /**
     * Nullable, so readers must handle the case where no cost type change event is cached.
     */
    val cacheCostTypeChangeEvent: CostTypeChangeEvent?

    fun getUserIntimacy(): MutableLiveData<GirgirNotice.UserIntimacy?>

    val finishActivityData: MutableLiveData<Boolean>

    val inviteResult: MutableLiveData<VideoChatImpl.VideoChatResultData>

    val audienceAcceptData: MutableLiveData<Boolean>
}

// The call forms of the members above, as the views use them.
fun IVideoChat.getHiidoReportType(): String = hiidoReportType

/**
 * The nullable return type is kept from the property, so the null check stays with the caller.
 */
fun IVideoChat.isTargetUserCameraOpen(): MutableLiveData<Boolean>? = isTargetUserCameraOpen

fun IVideoChat.getCacheCostTypeChangeEvent(): CostTypeChangeEvent? = cacheCostTypeChangeEvent

fun IVideoChat.isCameraOpen(): MutableLiveData<Boolean> = isCameraOpen

fun IVideoChat.isSmallPreview(): MutableLiveData<Boolean> = isSmallPreview

fun IVideoChat.isVideoMediaType(): Boolean = isVideoMediaType

fun IVideoChat.getLoudSpeakerData(): LockedLiveData<Boolean> = loudSpeakerData

fun IVideoChat.getStartPreviewData(): MutableLiveData<Boolean> = startPreviewData
