/*
 * Manages one one-to-one audio or video chat session: it holds the session parameters and status,
 * runs the elapsed-call clock and the unanswered-call timeout, and reacts to link-mic unicasts
 * that report invite acceptance, refusal or end. Status changes and events go to registered
 * StatusListeners, while each clock tick goes to the time-text LiveData, the float window and
 * StartLiveTimeListeners. When face masking is on, local face results are serialized and sent as
 * media extra info, and the peer's results arriving the same way reach face-detect callbacks.
 * Unicasts reach this object only after setChatParams registers it, and stopLive2 or closeLink
 * tear the session down.
 */
package com.dorvarex.girgir.video.videochat.manager

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.blinddate.ChatLiveEvent
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.ChatParams
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.IVideoChatService
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.commonresource.widget.FloatWindowView
import com.dorvarex.girgir.framework.util.AppContextHolder as ActivityStack
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.video.R
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.dialog.VideoChatEndByDiamondDialog
import com.dorvarex.girgir.video.videochat.i.IVideoChat
import com.google.protobuf.nano.MessageNano
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderEventHandler
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.spf.proto.nano.SpfImcustom
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.FaceDetectionResult
import tv.athena.util.pref.CommonPref

/**
 * A process-wide singleton reached through the companion. The private constructor means the lazy
 * holder below is the only way an instance is created.
 */
class VideoChatManager private constructor():
        Observer<FaceDetectionResult>,
        IThunderMediaExtraInfoCallback,
        ILinkMicService.LinkMicUnicastListener {

    /** 直播计时器 */
    private var liveTimerJob: Job? = null

    /** 接听端计时器 */
    private var callerTimerJob: Job? = null

    /**
     * Counts the ticks since the last startLiveTimer2 call and is reset to 0 there. Unlike the
     * displayed time, it does not include the initial offset, so StartLiveTimeListeners receive
     * seconds since this start.
     */
    private var liveSecond: Int = 0


    /**
     * The JVM getter is renamed because the property's default getter would clash in signature
     * with the explicit getChatParams() function below.
     */
    @get:JvmName("chatParamsValue")
    var chatParams = ChatParams(false, 0L, 0L)
        private set

    var liveStatus: ChatLiveStatus = ChatLiveStatus.END
        private set

    /** 直播时间 */
    val timeTextLiveData = MutableLiveData<String>()


    /**
     * Receives the remaining free time after each clock tick in which a non-zero allowance was
     * consumed, and receives 0 when the timer stops.
     */
    val freeTimeLiveData = MutableLiveData<Long>()

    /**
     * Free-time allowance for audio chats, reduced by 1000 on each clock tick by consumeFreeTime.
     * A value of 0 means no allowance and stops any further reduction.
     */
    @Volatile
    private var audioFreeTime = AtomicLong(0)

    /**
     * Video counterpart of audioFreeTime. chatParams.isVideoType decides which of the two counters
     * a tick reduces.
     */
    @Volatile
    private var videoFreeTime = AtomicLong(0)


    /**
     * A copy-on-write list, so a listener may add or remove listeners while statusChanged or
     * eventChanged is being dispatched without breaking the iteration.
     */
    private val statusListeners = CopyOnWriteArrayList<IVideoChatService.StatusListener>()

    /**
     * A plain list, read by dispatchTick on the main thread once per second.
     */
    private val startLiveTimeListeners = arrayListOf<IVideoChatService.StartLiveTimeListener>()




    /**
     * One reused message holding this side's face state: 1 for a face present, -1 for none, and
     * the proto default 0 before any frame arrives. It is serialized and sent on every face
     * update.
     */
    private val faceDetectResult = GirgirLiveplay.FaceDetectResult()
    /** 人脸检测结果监听器 */
    private val faceDetectCallbacks = mutableSetOf<((ret: Boolean) -> Unit)>()

    companion object {
        private const val TAG = "VideoChatManager"

        /** 直播间管理器 */
        private val roomManager: ServiceHub = ServiceHub.getInstance()

        // The default lazy mode is synchronized, so concurrent first calls still create a single
        // instance.
        private val instanceLazy = lazy {
            KLog.i(TAG, "instance init")
            VideoChatManager()
        }

        val instance: VideoChatManager
            get() = instanceLazy.value

        @JvmName("obtainInstance")
        fun getInstance(): VideoChatManager = instance

        fun instance(): VideoChatManager = instance
    }

//------------------------------------------- 初始化部分  -------------------------------------------//
    fun setChatParams(params: ChatParams) {
        chatParams = params
        // Registering here is what lets the onInvite... and onLiveInterconnectEnd callbacks below
        // reach this object.
        Axis.getService(ILinkMicService::class.java)?.addLinkMicUnicastListener(this)
    }

    fun getChatParams() = chatParams

    fun getChatInfo() = chatParams

    /**
     * setLiveStatus, sendMessage and sendCallEndMessage are plain aliases that forward to
     * setLivingStatus and send1v1Message.
     */
    fun setLiveStatus(value: ChatLiveStatus) = setLivingStatus(value)

    fun sendMessage(type: Int, text: String) = send1v1Message(type, text)

    fun sendCallEndMessage(type: Int, text: String) = send1v1Message(type, text)

    fun addStartLiveTimeListener(l: IVideoChatService.StartLiveTimeListener) {
        startLiveTimeListeners.add(l)
    }

    fun removeStartLiveTimeListener(l: IVideoChatService.StartLiveTimeListener) {
        // Removing a listener that was never added only logs a message; nothing else happens.
        if(!startLiveTimeListeners.contains(l)) KLog.i(TAG, "addStartLiveTimeListener have no $l.")
        else startLiveTimeListeners.remove(l)
    }

    private fun dispatchTick(second: Int) {
        startLiveTimeListeners.forEach { it.onTick(second) }
    }

    fun registerCallbacks() {
        // Face wiring happens only when the chat uses face masking. The non-caller side observes
        // its own face frames so it can send them, and both sides install the media extra callback
        // that receives the peer's results.
        if(isFaceMaskEnabled()) {
            if(!getChatParams().isCall.isTrue())
                Axis.getService(IVideoEffectService::class.java)?.observeFaceFrameData(this)
            ServiceHub.getInstance().getBroadcastApi()?.setMediaExtraInfoCallback(this)
        }
    }

    /**
     * Detaches from the face and media extra sources whether or not registerCallbacks attached
     * them, and drops every face-detect callback, so UI code must re-add its callbacks for a new
     * session.
     */
    fun unregisterCallbacks() {
        Axis.getService(IVideoEffectService::class.java)?.removeObserveFaceFrameData(this)
        ServiceHub.getInstance().getBroadcastApi()?.setMediaExtraInfoCallback(null)
        faceDetectCallbacks.clear()
    }

    /**
     * Listeners are notified before liveStatus is assigned, so getLivingStatus still returns the
     * old status during statusChanged. An unchanged status notifies no one.
     */
    fun setLivingStatus(value: ChatLiveStatus) {
        if (liveStatus != value) {
            //通知状态变更
            val iterator = statusListeners.iterator()
            KLog.i(TAG, "chat living status change, old = ${liveStatus}, new = $value.")
            iterator.forEach { it.statusChanged(liveStatus, value) }
        }
        // The timestamp is written on every LIVING call, even when the status was already LIVING.
        // The key joins the fixed prefix with the value of AuthHelper.getUid().
        if(value == ChatLiveStatus.LIVING){
            val timestampKey = String.format("USE_VIDEO_CHAT_TIMESTAMP_%s", AuthHelper.getUid())
            CommonPref.instance().putLong(timestampKey, System.currentTimeMillis())
        }
        liveStatus = value
    }

    fun getLivingStatus(): ChatLiveStatus {
        KLog.i(TAG, "getLivingStatus() status: $liveStatus")
        return liveStatus
    }

    /**
     * Reopens the chat screen with the current parameters on top of the current activity. It does
     * nothing when there is no current activity.
     */
    fun restoreVideoChatActivity() {
        KLog.i(TAG, "restoreVideoChatAct")
        ActivityStack.current()?.let {
            VideoChatActivity.start(it, chatParams)
        }
    }


    /**
     * Returns null when the IVideoChat service is not available.
     */
    val targetCameraOpenLiveData
        get() = roomManager.getService(IVideoChat::class.java)?.isTargetUserCameraOpen

    /**
     * 停止计时
     */
    fun stopLiveTimer2() {
        KLog.i(TAG, "stopLiveTimer()")
        liveTimerJob?.cancel()
        timeTextLiveData.postValue("")
        freeTimeLiveData.postValue(0)
        videoFreeTime.set(0)
        audioFreeTime.set(0)
    }

    fun setAudioFreeTime(time: Long) {
        audioFreeTime.set(time)
    }

    fun setVideoFreeTime(time: Long) {
        videoFreeTime.set(time)
    }

    private fun stopCallerTimer() {
        KLog.i(TAG, "stopCallerTimer")
        callerTimerJob?.cancel()
    }

    /**
     * 开始计时
     */
    fun startLiveTimer2(initialStartSecond: Long) {
        KLog.i(TAG, "startLiveTimer() initialStartSecond: $initialStartSecond")
        liveTimerJob?.cancel()
        liveSecond = 0
        liveTimerJob = GlobalScope.launch {
            var tempSecond = (initialStartSecond % 60).toInt()
            var tempMinute = (initialStartSecond / 60 % 60).toInt()
            var tempHour = (initialStartSecond / 3600).toInt()
            var t1 = 1000L
            // The first tick comes one second after start. The loop then waits 1000 ms after each
            // tick's work, so the clock can drift slowly behind wall time. It runs until
            // liveTimerJob is cancelled.
            delay(t1)
            do {
                consumeFreeTime(t1)
                tempSecond++
                liveSecond++
                if(tempSecond == 60) {// 秒
                    tempSecond = 0
                    tempMinute++
                }
                if(tempMinute == 60) {// 分
                    tempMinute = 0
                    tempHour++
                }
                val timeText = if(tempHour > 0) {
                    StringBuilder()
                            .append(formatTimeUnit(tempHour)).append(":")
                            .append(formatTimeUnit(tempMinute)).append(":")
                            .append(formatTimeUnit(tempSecond)).toString()
                } else {
                    StringBuilder()
                            .append(formatTimeUnit(tempMinute)).append(":")
                            .append(formatTimeUnit(tempSecond)).toString()
                }
                timeTextLiveData.postValue(timeText)
                // The float-window update and listener dispatch need the main thread, while the
                // LiveData is updated with postValue from the background coroutine.
                withContext(Dispatchers.Main) {
                    Log.i(TAG, "startLiveTimer() timeText: $timeText")
                    (FloatWindowManager.instance.getWindowView() as FloatWindowView?)?.updateText(timeText)
                    dispatchTick(liveSecond)
                }
                delay(1000)
            } while (true)
        }
    }

    /**
     * Reduces the counter matching the chat type by one tick. For example, 3000 becomes 2000 and
     * that value is posted. A zero counter is skipped entirely.
     */
    private fun consumeFreeTime(time: Long) {
        var freeTime = audioFreeTime.get()
        if(chatParams.isVideoType) freeTime = videoFreeTime.get()
        if(freeTime == 0L) return
        KLog.i(TAG, "audioFreeTime = $audioFreeTime, videoFreeTime = $videoFreeTime.")
        freeTime -= time
        freeTimeLiveData.postValue(freeTime)
        if(chatParams.isVideoType) videoFreeTime.set(freeTime)
        else audioFreeTime.set(freeTime)
    }

    /**
     * Pads a value to two digits: 7 becomes "07", and 12 stays "12".
     */
    private fun formatTimeUnit(time: Int): String {
        return if(time < 10)
            StringBuilder().append(0).append(time).toString()
        else
            time.toString()
    }

    /**
     * 开启接听倒计时计时器
     */
    fun startCallerTimer(waitSeconds: Int) {
        KLog.i(TAG, "startEndLiveTimer() timer start, waitSeconds: $waitSeconds, thread: ${Thread.currentThread()}")
        stopCallerTimer()
        callerTimerJob = GlobalScope.launch {
            delay(waitSeconds * 1000L)
            KLog.i(TAG, "startEndLiveTimer() timer end, thread: ${Thread.currentThread()}")
            withContext(Dispatchers.Main) {

                ToastUtils.show(ResourceUtils.getString(R.string.ui_common_str_busy))

                send1v1Message(3, ResourceUtils.getString(R.string.video_chat_str_no_answer))

                notifyLiveEvent(ChatLiveEvent.TIMEOUT_CALLER)

                setLivingStatus(ChatLiveStatus.END)

                roomManager.leaveRoom()
            }
        }
    }

    /**
     * Unlike setLivingStatus, an event is sent to listeners even when it repeats the previous one.
     */
    fun notifyLiveEvent(event: ChatLiveEvent) {
        val iterator = statusListeners.iterator()
        KLog.i(TAG, "chat living event change, event = $event.")
        iterator.forEach { it.eventChanged(event) }
    }

    /**
     * These two unicasts are only logged.
     */
    override fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast) {
        KLog.i(TAG, "onApplyConnectListUpdated() applyList.size: ${info.applyList.size}")
    }

    override fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast) {
        KLog.i(TAG, "onInviteLiveInterconnect() isCancelInvite: ${info.isCancelInvite}")
    }

    /**
     * Acts only on results whose businessType matches the chat type. On accept, the clock resumes
     * from the time elapsed since the invite result: 65,000 ms ago gives 65 s, shown as 01:06
     * after the first tick. A negative gap is clamped to 0. On refusal, the session stops before
     * REFUSE is emitted, so listeners see END first. Both outcomes cancel the caller countdown.
     */
    override fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast) {
        val typ = info.businessType
        val isAccept = info.isAccept
        val tName = Thread.currentThread().name
        KLog.i(TAG, "onInviteLiveInterconnectResult() type: $typ, isAccept: $isAccept, thread = $tName")
        if(info.businessType == chatParams.chatType.value) {
            if(info.isAccept) {
                setLivingStatus(ChatLiveStatus.LIVING)
                val startCount = ServiceHub.getInstance().getService(ILink::class.java)?.getInviteInterConnectResultTime() ?: 0L
                if(startCount == 0L) {
                    startLiveTimer2(0L)
                } else {
                    val deltaTs = System.currentTimeMillis() - startCount
                    val second = deltaTs / 1000
                    KLog.i(TAG, "observerData() second: $second")
                    startLiveTimer2(if(second < 0) 0 else second)
                }
            } else {
                ToastUtils.show(ResourceUtils.getString(R.string.video_chat_str_link_rejected))
                stopLive2()
                notifyLiveEvent(ChatLiveEvent.REFUSE)
            }
            stopCallerTimer()
        }
    }

    /**
     * The session stops only for a matching businessType. The dialog check on endType 18 runs
     * regardless of businessType.
     */
    override fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast) {
        KLog.i(TAG, "onLiveInterconnectEnd info: ${info.businessType} end type: ${info.endType}.")
        if(info.businessType == chatParams.chatType.value) {
            stopLive2()
        }

        if(info.endType == 18) {
            ActivityStack.current()?.let {
                /** 对方余额不足弹窗，被动关闭 */
                VideoChatEndByDiamondDialog().setArgs(chatParams.targetUid, chatParams.isVideoType).show(it)
            }
        }

    }

    /**
     * Full teardown: the peer's video view is removed, the room is left, both timers stop, END is
     * announced, the face callbacks are detached and the service's invite info is cleared.
     */
    fun stopLive2() {
        KLog.i(TAG, "stopLive() mLiveTimerJob: $liveTimerJob")
        roomManager.getVideoAreaApi()?.removeVideo(chatParams.sid.toString(), chatParams.targetUid.toString())
        leaveCurrentRoom()
        stopLiveTimer2()
        stopCallerTimer()
        setLivingStatus(ChatLiveStatus.END)
        unregisterCallbacks()
        Axis.getService(IVideoChatService::class.java)?.clearInviteInfo()
    }

    /**
     * Like stopLive2, but it withdraws a pending invite first and does not clear the service's
     * invite info. END is set last, after the callbacks are detached.
     */
    fun closeLink() {
        KLog.i(TAG, "lcloseLink $liveStatus")
        roomManager.getVideoAreaApi()?.removeVideo(chatParams.sid.toString(), chatParams.targetUid.toString())
        stopLiveTimer2()
        stopCallerTimer()
        // An invite is withdrawn only while the status is still PRE, meaning before any accept or
        // end.
        if(liveStatus == ChatLiveStatus.PRE) {
            roomManager.getService(IVideoChat::class.java)?.cancelInvite()
        }
        leaveCurrentRoom()
        unregisterCallbacks()
        setLivingStatus(ChatLiveStatus.END)
    }

    /**
     * Duplicate listeners are ignored, so each listener is notified once per change.
     */
    fun addStatusListener(listener: IVideoChatService.StatusListener) {
        if(!statusListeners.contains(listener))
            statusListeners.add(listener)
    }

    fun removeStatusListener(listener: IVideoChatService.StatusListener) {
        if(statusListeners.contains(listener))
            statusListeners.remove(listener)
    }

    /**
     * Empty text sends nothing. The type is passed through unchanged; startCallerTimer uses 3 for
     * the no-answer case. The message goes to chatParams.targetUid.
     */
    fun send1v1Message(type: Int, text: String) {
        KLog.i(TAG, "send1v1Message type" + type + " text" + text)
        if(text.isEmpty()){
            return
        }
        val conclusionMsg = SpfImcustom.MediaChatConclusionMsg()
        conclusionMsg.conclusionTypeType = type
        conclusionMsg.text = text
        conclusionMsg.mediaChatType = getMediaChatType()

        Axis.getService(IIMChatService::class.java)
            ?.sendVideoChatMsg(chatParams.targetUid, conclusionMsg)
    }

    /**
     * VIDEO chats map to 1, and every other chat type maps to 0.
     */
    private fun getMediaChatType(): Int {
        var type = 0
        when (chatParams.chatType) {
            ChatType.VIDEO      -> {
                type = 1
            }
            else -> {
            }
        }
        return type
    }

    /**
     * The effect service is de-initialized only when a room was actually left, so repeated calls
     * do nothing after the first.
     */
    fun leaveCurrentRoom() {
        KLog.i(TAG, "leaveCurrentRoom ${roomManager.isInRoom()}")
        if(roomManager.isInRoom()) {
            roomManager.leaveRoom()
            Axis.getService(IVideoEffectService::class.java)?.deInit()
        }
    }
//------------------------------------------- 人脸检测部分  -------------------------------------------//
    /**
     * 是否有人脸
     */
    fun hasFace() = faceDetectResult.hasFace == 1

    /**
     * 是否开启视频遮罩
     */
    fun isFaceMaskEnabled() = getChatParams().isFaceMaskPlay

    /**
     * 是否为固定按分钟计费
     */
    fun isPerMinuteCost() =
            Axis.getService(IVideoChatService::class.java)
                    ?.getCostType() == 2

    /**
     * 添加人脸检测监听器
     */
    fun addFaceDetectCallback(callback: (ret: Boolean) -> Unit) {
        // Matching uses lambda equality, so two separate lambda literals count as different
        // callbacks even when their bodies are identical.
        if(faceDetectCallbacks.contains(callback)) {
            KLog.i(TAG, "addFaceDetectCallback duplicated callback, ignored.")
        } else {
            faceDetectCallbacks.add(callback)
        }
    }

    /**
     * 移除人脸检测监听器
     */
    fun removeFaceDetectCallback(callback: (ret: Boolean) -> Unit) {
        if(!faceDetectCallbacks.contains(callback))
            KLog.i(TAG, "removeFaceDetectCallback not contains $callback, ignored.")
        else faceDetectCallbacks.remove(callback)
    }

    /**
     * 分发人脸检测监听器
     */
    fun notifyFaceDetect(ret: Boolean) {
        faceDetectCallbacks.forEach { it.invoke(ret) }
    }

    /**
     * 监听人脸数据回调，并把检测结果作为媒体附加信息发送出去
     */
    override fun onChanged(result: FaceDetectionResult?) {
        // Both single and multiple faces count as present, and any other face type counts as
        // absent. The result is sent on every update, even when it has not changed, and a failed
        // send is only logged.
        result?.let {
            when(it.faceType) {
                FaceDetectionResult.FaceType.SINGLE, FaceDetectionResult.FaceType.MULTI -> {
                    KLog.i(TAG, "onFaceFrameDataUpdate,当前人脸正常存在 type = ${it.faceType}")
                    faceDetectResult.hasFace = 1
                }

                else -> {
                    KLog.i(TAG, "onFaceFrameDataUpdate,当前人脸不存在")
                    faceDetectResult.hasFace = -1
                }
            }
            val byteArray = MessageNano.toByteArray(faceDetectResult)
            val buffer = ByteBuffer.wrap(byteArray)
            val status = ServiceHub.getInstance().getBroadcastApi()?.sendMediaExtraInfo(buffer,byteArray.size)
            KLog.i(TAG, "sendMediaExtraInfoResult with has face = ${faceDetectResult.hasFace} status = $status. " +
                    "byte array = $byteArray byte size = ${byteArray.size}")
        }
    }


    /**
     * Failures reported by the media layer are only logged.
     */
    override fun onSendMediaExtraInfoFailedStatus(status: Int) {
        KLog.i(TAG, "onSendMediaExtraInfoFailedStatus status = $status")
    }

    /**
     * Every received payload is parsed, but only results from the chat target's uid are passed on.
     * Other senders' data is dropped.
     */
    override fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int) {
        data?.let {
            val result = GirgirLiveplay.FaceDetectResult.parseFrom(it.array())
            if(uid == getChatParams().targetUid.toString()) {
                notifyFaceDetect(result.hasFace == 1)
            }
        }
    }

    /**
     * Mixed audio and video info are accepted but ignored.
     */
    override fun onRecvMixAudioInfo(uid: String?, infos: ArrayList<ThunderEventHandler.MixAudioInfo>?) {

    }

    override fun onRecvMixVideoInfo(uid: String?, infos: ArrayList<ThunderEventHandler.MixVideoInfo>?) {
    }
}
