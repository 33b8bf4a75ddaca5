/*
 * Runs the app's 1v1 audio and video chat service, backing both chat service interfaces with one
 * shared state. For an outgoing call, start1v1WithUid runs local checks, checks block status and
 * fetches an empty room sid. toVideoChatActivity then checks the ban status, and
 * requestPermissionThenCall asks for microphone or camera access before VideoChatActivity starts.
 * An incoming invite, from a unicast or a push payload, starts a timeout timer and opens at once
 * if an activity is in front; otherwise it waits in inviteInfo with isInviteConsumed false until
 * the next foreground event. Live status lives in VideoChatManager, and init must run first so
 * lifecycle callbacks and message bindings reach this object.
 */
package com.dorvarex.girgir

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.blinddate.ChatLiveEvent
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.ChatParams
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.IVideoChatService
import com.dorvarex.girgir.blinddate.VideoChatFrom
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.framework.crash.CrashGuard as CrashCatcher
import com.dorvarex.girgir.framework.util.AppContextHolder as AppUtils
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.ServiceExt
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.data.VideoChatRepository
import com.dorvarex.girgir.video.videochat.event.VCCancelInviteEvent
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.video.videochat.view.VCEndDialog
import com.dorvarex.girgir.video.videochat.view.VCInviteDialog
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone.CostStandard
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.InviteLiveInterconnectUnicast
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.live.api.wath.MicInfoListener
import tv.athena.util.RuntimeInfo

/**
 * 1v1 service
 */
@ServiceRegister(serviceInterface = IVideoChatService::class)
class VideoChatServiceImpl : ServiceExt(), IVideoChatService, com.duowan.voice.videochat.api.IVideoChatService {

    companion object {
        private const val TAG = "VideoChatServiceImpl"

        /** The one instance, served for both IVideoChatService interfaces (one shared 1v1 state). */
        val instance: VideoChatServiceImpl by lazy { VideoChatServiceImpl() }
    }

    //被邀请的超时计时器
    private var inviteTimer: Timer? = null

    /**
     * Set when an end dialog was asked for while no activity was in front, and cleared once a
     * dialog is shown or a pending invite is replayed on foreground.
     */
    private var shouldShowEndDialog: Boolean = false
    /**
     * Tracks whether a BlinddateActivity exists, kept by the lifecycle callbacks below; while
     * true, incoming invites show as a dialog instead of opening VideoChatActivity.
     */
    private var isBlinddateActivityShowing: Boolean = false
    /**
     * Last cost standard fetched successfully; getVideoChatCost falls back to it when a fetch
     * fails.
     */
    private var costStandard: CostStandard? = null
    /** 邀请信息 */
    private var inviteInfo: InviteLiveInterconnectUnicast? = null
    /** 邀请信息是否已处理 */
    private var isInviteConsumed = true

    /**
     * 跳转1v1
     */
    override fun toVideoChatActivity(context: Context, params: ChatParams) {
        // The result arrives asynchronously, and the dialogs and the chat screen use the top
        // activity at that moment, not the context passed in. If no FragmentActivity is on top,
        // nothing happens at all.
        Axis.getService(IOrderPunish::class.java)?.queryAVBannedStatus { code, content, level, _ ->
            val topAct = AppUtils.getTopActivity()
            if (topAct != null && topAct is FragmentActivity) {
                // A code of 0 means no ban, so the flow goes straight to the permission checks.
                if (code == 0) {//未禁止
                    requestPermissionThenCall(topAct, params)
                } else {//禁止了
                    when (level) {
                        // Levels 1 and 2 only offer a customer-service button and a plain confirm;
                        // neither button continues to the chat screen.
                        1, 2 -> {
                            CrashCatcher.catchCrash({
                                val builder = CommonDialog.Builder()
                                        .content(content)
                                        .confirmText("咨询客服")
                                // The cancel text is an app string resource and the confirm text
                                // is fixed, so the dialog has two buttons because onlyConfirm is
                                // false below.
                                builder
                                        .cancelText(RuntimeInfo.sAppContext.getString(R.string.confirm))
                                        .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                            override fun onConfirm() {
                                                (Axis.getService(IFeedbackLogService::class.java))?.apply {
                                                    toKefu(topAct)
                                                }
                                            }
                                        })
                                        .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                                            override fun onCancel() {

                                            }
                                        })
                                        .cancelable(false)
                                        .onlyConfirm(false)
                                        .build().showAllowingStateLoss(topAct, "PUNISH_NOTICES_DIALOG")
                            })
                        }
                        else -> {
                            // Every other level shows a confirm-only notice, and confirming
                            // continues to the permission checks and the call.
                            CrashCatcher.catchCrash({
                                CommonDialog.Builder()
                                        .content(content)
                                        .onlyConfirm(true)
                                        .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                            override fun onConfirm() {
                                                if (level != 1 && level != 2) {
                                                    requestPermissionThenCall(topAct, params)
                                                }
                                            }
                                        })
                                        .build().showAllowingStateLoss(topAct, "PUNISH_NOTICES_DIALOG")
                            }, {
                                // Only this branch passes an error handler to catchCrash, so only
                                // failures in this dialog are logged here.
                                KLog.e(TAG, "toVideoChatActivity error ,$it")
                            })
                        }
                    }
                }
            }
        }
    }

    //校验音视频权限
    private fun requestPermissionThenCall(context: Context, params: ChatParams) {
        // A non-FragmentActivity context is only logged, because the permission dialogs need a
        // FragmentActivity.
        if (context is FragmentActivity) {
            // Only the caller side asks for permissions. The invitee path (isCall false) opens the
            // chat screen directly.
            if (params.isCall()) {//主动呼叫
                if (params.isAudioType()) {//语聊去校验录音权限
                    // The callback is registered before checkPermission is called, so it is
                    // already in place when the check reports its result.
                    PermissionDialogUtil.registerCallback(context, object : PermissionDialogUtil.Callback {
                        override fun onSuccess() {
                            VideoChatActivity.start(context, params)
                        }

                        override fun onNeverAskAgain() {
                            KLog.i(TAG, "RECORD_AUDIO onNeverAskAgain")
                            PermissionDialogUtil.showSettingsDialog(context)
                        }

                        override fun onCancel() {

                        }
                    })
                    // Audio calls need RECORD_AUDIO only; onSuccess opens the chat screen.
                    PermissionDialogUtil.checkPermission(context, arrayOf(Manifest.permission.RECORD_AUDIO), R.string.audio_rationale_ask_again, R.string.audio_rationale_ask)
                } else {//视聊去校验相机权限
                    // Video calls ask in sequence: CAMERA first, then RECORD_AUDIO from inside the
                    // camera success callback, so the screen opens only after both are granted.
                    PermissionDialogUtil.registerCallback(context, object : PermissionDialogUtil.Callback {
                        override fun onSuccess() {
                            KLog.i(TAG, "camera permission granted.")
                            // This replaces the camera callback before the audio check starts, so
                            // the second result goes to this callback.
                            PermissionDialogUtil.registerCallback(context, object : PermissionDialogUtil.Callback {
                                override fun onSuccess() {
                                    VideoChatActivity.start(context, params)
                                }

                                override fun onNeverAskAgain() {
                                    KLog.i(TAG, "RECORD_AUDIO onNeverAskAgain")
                                    PermissionDialogUtil.showSettingsDialog(context)
                                }

                                override fun onCancel() {

                                }
                            })
                            PermissionDialogUtil.checkPermission(context, arrayOf(Manifest.permission.RECORD_AUDIO), R.string.audio_rationale_ask_again, R.string.audio_rationale_ask)
                        }

                        override fun onNeverAskAgain() {
                            KLog.i(TAG, "camera permission denied. onNeverAskAgain")
                            // A permanent camera denial stops here and the audio permission is
                            // never requested.
                            PermissionDialogUtil.showSettingsDialog(context)
                        }

                        override fun onCancel() {}
                    })
                    PermissionDialogUtil.checkPermission(context, arrayOf(Manifest.permission.CAMERA), R.string.camera_rationale_ask_again, R.string.camera_rationale_ask)
                }
            } else {//被呼叫
                VideoChatActivity.start(context, params)
            }
        } else {
            KLog.i(TAG, "requestPermissionThenCall context not FragmentActivity $context ")
        }
    }

    override fun init() {
        // The cast requires the app context to be an Application. Registering this object as
        // lifecycle callbacks keeps isBlinddateActivityShowing current.
        val context = AppUtils.getAppContext()
        (context as Application).registerActivityLifecycleCallbacks(this)
        // Subscribing makes the @MessageBinding methods below (unicast and foreground events)
        // receive messages.
        tv.athena.core.sly.Sly.subscribe(this)
        registerMicInfoListener {
        }
    }

    private fun registerMicInfoListener(function: MicInfoListener.() -> Unit) {
    }

    /**
     * Returns the invite that is waiting or being shown, or null once it was cleared, refused,
     * timed out or not yet received.
     */
    override fun getInviteInfo(): InviteLiveInterconnectUnicast? {
        return inviteInfo
    }

    override fun getEmptyRoomSid(liveBzType: Int, interconnectBzType: Int, callback: IDataCallback<Long>?) {
        // Forwards to the repository; the callback gets a sid, and start1v1WithUid treats only
        // values above 0 as usable.
        VideoChatRepository.getEmptyRoomSidV2(liveBzType, interconnectBzType, callback)
    }

    /**
     * 发起一起播
     */
    override fun start1v1WithUid(context: Context, uid: Long, from: VideoChatFrom, type: ChatType, time: Int?) {
        //是不是正在一起播的功能中
        if (Axis.getService(IVideoChatService::class.java)?.isIn1v1Function().isTrue()) {
            ToastUtils.show("正在通话中，此功能暂无法使用")
            KLog.i(TAG, "正在通话中，此功能暂无法使用")
            return
        }

        if (ServiceHub.getInstance().isInRoom()) {
            ToastUtils.show(R.string.vc_is_in_room)
            KLog.i(TAG, "正在房间中，此功能暂无法使用")
            return
        }
        if (isPhoneInUse(context)) {
            ToastUtils.show(R.string.vc_is_in_other_call)
            KLog.i(TAG, "系统电话状态电话通话中，请结束后再拨打")
            return
        }
        //先判断拉黑状态
        Axis.getService(IFollowService::class.java)?.getBlockStatusData(AuthHelper.getUid(), uid, object : IDataCallback<Int> {

            // Block status decides the path: 0 dials, 1 or 3 means the caller blocked the target,
            // and 2 means the target blocked the caller. Any other value does nothing.
            override fun onDataLoaded(data: Int) {
                when (data) {
                    0 -> {//双方没有拉黑
                        KLog.i(TAG, "双方没有拉黑对方 正常拨打")
                        //获取空房间sid
                        getEmptyRoomSid(type.value, type.value, object : IDataCallback<Long> {
                            override fun onDataLoaded(result: Long) {
                                KLog.i(TAG, "getEmptyRoomSid() result: $result")
                                // A sid of 0 or less ends the flow without any toast.
                                if (result > 0) {
                                    //跳转
                                    toVideoChatActivity(context, ChatParams(true, uid, result, from = from, chatType = type, playType = time))
                                }
                            }

                            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                ToastUtils.show(desc)
                            }
                        })
                    }
                    1, 3 -> {//我拉黑对方
                        ToastUtils.show(ResourceUtils.getString(R.string.PunishStatus_10002))
                        KLog.i(TAG, "我拉黑对方")
                    }
                    2 -> {//对方拉黑我
                        ToastUtils.show(ResourceUtils.getString(R.string.vc_title))
                        KLog.i(TAG, "对方拉黑我")
                    }
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                ToastUtils.show(desc)
                KLog.i(TAG, "getBlockStatusData errorCode${errorCode} desc${desc}")
            }
        })

    }

    //获取系统通话状态
    private fun isPhoneInUse(context: Context): Boolean {
        // Defaults to false, so if the telephony lookup throws, for example on a missing
        // permission, the call is treated as not in use and dialing continues.
        var inUse = false
        CrashCatcher.catchCrash({
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Both RINGING and OFFHOOK count as in use; only IDLE counts as free.
            inUse = telephonyManager.callState != TelephonyManager.CALL_STATE_IDLE
        })
        KLog.i(TAG, "isPhoneInUse() inUse: $inUse")
        return inUse
    }

    override fun clearInviteInfo() {
        // Only drops the stored invite; the timer and isInviteConsumed are not touched.
        inviteInfo = null
    }

    override fun handlerVideoChatPush(params: String?, context: Context) {
        // An empty payload, or JSON that JsonUtils cannot map to the invite type, returns quietly.
        if (TextUtils.isEmpty(params)) return
        val info = JsonUtils.fromJson(params ?: "", InviteLiveInterconnectUnicast::class.java) ?: return
        KLog.i(TAG, "handlerVideoChatPush() info: $info, topActivity: ${AppUtils.getTopActivity()}")

        Axis.getService(IHiido::class.java)?.sendEvent("20604", "0004", "")
        KLog.i(TAG, "handlerVideoChatPush() inviteInfo is null ?: ${inviteInfo == null}, context: $context")
        // A payload is ignored while another invite is still stored. Passing the context makes
        // startVideoChatActivity2 use it directly rather than the top activity, and no timeout
        // timer is started on this path.
        if (inviteInfo == null) {
            startVideoChatActivity2(info, context)
        }
    }


    override fun setChatLivingStatus(status: ChatLiveStatus) {
        KLog.i(TAG, "setLivingStatus() status: $status")
        // Status is stored in VideoChatManager, so isIn1v1Function, isPreStatus and the invite
        // handling all read this value.
        VideoChatManager.getInstance().setLiveStatus(status)
    }

    override fun getChatLivingStatus(): ChatLiveStatus {
        KLog.i(TAG, "getLivingStatus() status: ${VideoChatManager.getInstance().liveStatus}")
        return VideoChatManager.getInstance().liveStatus
    }


    override fun getChatParam(): ChatParams {
        return VideoChatManager.getInstance().getChatParams()
    }

    override fun cancelInviteeTimer() {
        KLog.i(TAG, "cancelInviteeTimer() cancel invitee timer")
        // Cancels the whole Timer, so the pending timeout task never runs; the field keeps the
        // cancelled instance until the next invite replaces it.
        inviteTimer?.cancel()
    }

    override fun getCostType(): Int {
        // Returns 0 when no cost-type event has been cached or the videoChat service is absent.
        return ServiceHub.getInstance().videoChat?.cacheCostTypeChangeEvent?.type ?: 0
    }

    override fun refuseInvite(inviteUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int) {
        // The refusal is sent with the invite's own sid and the given business type.
        Axis.getService(ILinkMicService::class.java)?.refuseInviteLiveInterconnectReq(inviteUserInfo.sid, inviteUserInfo, businessType, intArrayOf(0))

    }

    @MessageBinding
    fun registerUnicast(event: tv.athena.service.api.event.Unicast) {
        // Unicasts are handled only when logged in and addressed to the current uid, and then only
        // the invite function from the lpfMedia server.
        if (AuthHelper.isLogin() && AuthHelper.getUid() == event.uid) {
            if ("lpfMedia" == event.serverName
                    && "inviteLiveInterconnectUnicast" == event.funcName) {
                CrashCatcher.catchCrash({
                    // parseFrom runs inside catchCrash, so a malformed message is logged by the
                    // error block instead of thrown.
                    val info = InviteLiveInterconnectUnicast.parseFrom(event.message)
                    KLog.i(TAG, "inviteLiveInterconnectUnicast info: $info")
                    //如果没登录
                    if (!AuthHelper.isLogin()) {
                        KLog.i(TAG, "inviteLiveInterconnectUnicast 未登录")
                        return@catchCrash
                    }
                    //只处理连麦类型为4、7的邀请
                    if (info.liveBzType != ChatType.AUDIO.value
                            && info.liveBzType != ChatType.VIDEO.value) {
                        KLog.i(TAG, "inviteLiveInterconnectUnicast 只处理连麦类型为4、7的邀请")
                        return@catchCrash
                    }

                    if (info.isCancelInvite) {
                        //处理拨打方取消
                        KLog.i(TAG, "inviteLiveInterconnectUnicast 拨打方取消")
                        cancelInviteeTimer()
                        // A stored invite is dropped only when nothing is in front. If an activity
                        // is showing, inviteInfo stays and the cancel event below is what closes
                        // the invite UI.
                        if (AppUtils.getTopActivity() == null) {//没有前台页面
                            KLog.i(TAG, "registerUnicast() app background, invite set null")
                            inviteInfo = null
                        }
                        //重置1v1的状态
                        val wasIn1v1 = isIn1v1Function()
                        setChatLivingStatus(ChatLiveStatus.END)
                        tv.athena.core.sly.Sly.postMessage(VCCancelInviteEvent(true, info.inviteUserInfo.user.uid))
                        // The room is left only if a 1v1 was active before the cancel.
                        if (wasIn1v1) {
                            VideoChatManager.getInstance().leaveCurrentRoom()
                        }
                    } else {
                        // During a phone call the invite is refused on the server at once and no
                        // timer or screen is started.
                        if (isPhoneInUse(RuntimeInfo.sAppContext)) {
                            //在系统通话中，拒绝邀请
                            KLog.i(TAG, "inviteLiveInterconnectUnicast 在系统通话中")
                            val userInfo = info.inviteUserInfo
                            refuseInvite(userInfo, info.businessType)
                        } else {
                            //在拨打或者接听页面，不处理邀请单播
                            if (isPreStatus()) {
                                KLog.i(TAG, "inviteLiveInterconnectUnicast 在拨打或者接听页面，不处理邀请单播")
                                return@catchCrash
                            }
                            // The timer starts before the screen is launched, so the timeout also
                            // covers an invite that is waiting for the app to come to the
                            // foreground.
                            startTimeOutListener2(info)
                            startVideoChatActivity2(info)
                        }
                    }
                }, {
                    KLog.i(TAG, "error: ${it.message}")
                })
            }
        }
    }

    private fun isPreStatus(): Boolean {
        return VideoChatManager.getInstance().liveStatus == ChatLiveStatus.PRE
    }


    /**
     * 开启邀请倒计时监听
     */
    private fun startTimeOutListener2(info: InviteLiveInterconnectUnicast) {
        KLog.i(TAG, "inviteLiveInterconnectUnicast 收到邀请，启动定时器")
        KLog.i(TAG, "startTimeOutListener() timer start, waitSeconds: ${info.timeoutSeconds}, thread: ${Thread.currentThread()}")
        // Cancelling the old timer first keeps only one timeout pending, so a new invite replaces
        // the previous countdown.
        inviteTimer?.cancel()
        inviteTimer = Timer()
        inviteTimer?.schedule(object : TimerTask() {
            override fun run() {
                KLog.i(TAG, "startTimeOutListener() timer end, thread: ${Thread.currentThread()}")
                // The TimerTask runs on the Timer's own thread; this moves the reset onto the main
                // thread.
                AndroidSchedulers.mainThread().scheduleDirect {
                    // On timeout, the cancel event is posted, the stored invite is dropped, the
                    // status is set to END, and TIMEOUT_INVITEE is reported to status listeners.
                    tv.athena.core.sly.Sly.postMessage(VCCancelInviteEvent(true, info.inviteUserInfo.user.uid))
                    inviteInfo = null
                    VideoChatManager.getInstance().setLiveStatus(ChatLiveStatus.END)
                    eventChanged(ChatLiveEvent.TIMEOUT_INVITEE)
                }
            }

        }, info.timeoutSeconds * 1000L)
    }


    /**
     * 开始连麦
     */
    private fun startVideoChatActivity2(info: InviteLiveInterconnectUnicast, context: Context? = null) {
        KLog.i(TAG, "startVideoChatActivity V2.3.0在直播间内观看、开播、上麦，都要收到邀请单播，然后弹窗，点击接听需要关闭直播间，回到首页再跳转1v1")
        KLog.i(TAG, "startVideoChatActivity() act: ${AppUtils.getTopActivity()}, isConsumed: $isInviteConsumed, context: $context")
        // A given context is used directly. Otherwise the current top activity is used, and if
        // there is none the invite is stored with isInviteConsumed false so
        // onAppBackgroundForegroundEvent can replay it.
        if (context != null) {
            processStartVCActivityTask2(context, info)
        } else {
            AppUtils.getTopActivity()?.run {//有前台页面
                processStartVCActivityTask2(this, info)
            } ?: run {
                //没有前台页面，回到前台时再处理
                inviteInfo = info
                isInviteConsumed = false
            }
        }
    }

    private fun processStartVCActivityTask2(context: Context, info: InviteLiveInterconnectUnicast) {
        // The invite is marked consumed first, so a later foreground event does not replay it,
        // even when this method returns early below.
        isInviteConsumed = true
        // Inside a blinddate screen or a live room, the invite is shown as a dialog over the
        // current page instead of opening the chat screen.
        if (isBlinddateActivityShowing || ServiceHub.getInstance().isInRoom()) {
            KLog.i(TAG, "processStartVCActivityTask() hasJoinRoom")
            KLog.i(TAG, "processStartVCActivityTask() 直播间页面存活，直接弹窗")
            inviteInfo = info
            VCInviteDialog.newInstance(
                info.inviteUserInfo, getChatTypeFromBzType(info.businessType)).show(context)
        } else {
            if (context is VideoChatActivity) {
                KLog.i(TAG, "processStartVCActivityTask() live status: ${VideoChatManager.getInstance().liveStatus}")
                //正在通话中，忽略邀请
                if (VideoChatManager.getInstance().liveStatus == ChatLiveStatus.LIVING) {
                    cancelInviteeTimer()
                    inviteInfo = null
                    return
                }
                KLog.i(TAG, "processStartVCActivityTask() 在结束页 finish当前页面")
                // A VideoChatActivity that is not LIVING is treated as the end page and finished
                // before the new one starts.
                VideoChatActivity.finishPage()
            }
            KLog.i(TAG, "processStartVCActivityTask() toVideoChatActivity")
            inviteInfo = info
            KLog.i(TAG, "processStartVCActivityTask() 启动VideoChatActivity")
            // isCall is false, so after the ban check VideoChatActivity starts without any
            // permission prompt; the sid is the inviter's sid.
            toVideoChatActivity(context, ChatParams(false, info.inviteUserInfo.user.uid, info.inviteUserInfo.sid, chatType = getChatTypeFromBzType(info.businessType), playType = getPlayTypeFrom(info)))
        }
    }

    //从邀请的扩展字段中解析playType
    private fun getPlayTypeFrom(info: InviteLiveInterconnectUnicast): Int {
        KLog.i(TAG, "getPlayTypeFrom extend = ${info.extend}.")
        // Both an empty extend and a missing bzClientExtend give 0.
        val empty = TextUtils.isEmpty(info.extend)
        var playType = 0
        if (empty) {
            KLog.i(TAG, "unicast extend is null, ignored.")
            return 0
        }
        try {
            // bzClientExtend holds a JSON string nested inside JSON. For example, an extend of
            // {"bzClientExtend":"{\"playType\":2}"} gives 2.
            val bzClientExtend = JSONObject(info.extend).optString("bzClientExtend", "")
            if (TextUtils.isEmpty(bzClientExtend)) {
                KLog.i(TAG, "unicast bzClientExtend is null, ignored.")
                return 0
            }
            playType = JSONObject(bzClientExtend).optInt("playType", 0)
        } catch (e: Exception) {
            // Parse errors are logged and playType keeps its last value, which is 0 unless the
            // assignment already ran.
            KLog.e(TAG, e.stackTraceToString())
        }
        return playType
    }

    override fun getChatTypeFromBzType(businessType: Int): ChatType {
        // Only an exact VIDEO value maps to VIDEO; any other value, unknown ones included, maps to
        // AUDIO.
        return if (businessType == ChatType.AUDIO.value) {
            ChatType.AUDIO
        } else if (businessType == ChatType.VIDEO.value) {
            ChatType.VIDEO
        } else ChatType.AUDIO
    }


    @MessageBinding
    fun onAppBackgroundForegroundEvent(event: AppBackgroundForegroundEvent) {
        KLog.i(TAG, "onAppBackgroundForegroundEvent() $event, topActivity: ${AppUtils.getTopActivity()}, mShouldShowEndDialog: $shouldShowEndDialog, isConsumed: $isInviteConsumed")

        //只要处理切换到前台的事件
        if (!event.isBackground()) {
            //前台进入，并目前没有进入过的
            if (inviteInfo != null && !isInviteConsumed) {
                KLog.i(TAG, "onAppBackgroundForegroundEvent() startVideoChatActivity")
                // Replaying an invite clears the pending end dialog, so the end dialog does not
                // stack on top of the invite screen.
                shouldShowEndDialog = false
                //进入直播间或1v1
                startVideoChatActivity2(inviteInfo!!)
            }

            if (shouldShowEndDialog) {
                // The end dialog uses the sid and chat type from the current chat params, not the
                // values first given to showVCEndDialog. A sid of 0 or less keeps the flag set.
                val sid: Long = VideoChatManager.getInstance().getChatParams().sid
                KLog.i(TAG, "onAppBackgroundForegroundEvent() mShouldShowEndDialog, sid: $sid")
                if (sid > 0) {
                    val topActivity = AppUtils.getTopActivity()
                    // If there is still no top activity, the flag stays set and the dialog is
                    // tried again on the next foreground event.
                    if (topActivity != null) {
                        shouldShowEndDialog = false
                        VCEndDialog.newInstance(sid, VideoChatManager.getInstance().getChatParams().chatType.value)
                                .show(topActivity)
                    }
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        // Only BlinddateActivity instances change the flag, so other activities do not affect
        // invite routing.
        if (activity is BlinddateActivity) {
            isBlinddateActivityShowing = true
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity is BlinddateActivity) {
            isBlinddateActivityShowing = false
        }
    }

    override fun getVideoChatCost(uid: Long, callback: ((CostStandard) -> Unit)?) {
        VideoChatRepository.getCostStandard(uid, ChatType.VIDEO, object : IDataCallback<CostStandard> {


            // Success updates the cache after the callback runs. On failure the last cached value
            // is returned; with nothing loaded yet the callback is not called.
            override fun onDataLoaded(result: CostStandard) {
                callback?.invoke(result)
                costStandard = result
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                costStandard?.let { callback?.invoke(it) }
            }
        })
    }

    /**
     * True only when VideoChatActivity is the top activity, not merely alive somewhere in the back
     * stack.
     */
    override fun isVideoChatActAlive(): Boolean {
        return AppUtils.getTopActivity() is VideoChatActivity
    }

    override fun is1v1Minimized(): Boolean {
        return ServiceHub.getInstance().isMinimized()
    }

    override fun isIn1v1Function(): Boolean {
        //连麦中 = 未结束
        return VideoChatManager.getInstance().liveStatus != ChatLiveStatus.END
    }

    override fun close1v1Link() {
        VideoChatManager.getInstance().closeLink()
    }

    override fun restoreVideoChatAct() {
        VideoChatManager.getInstance().restoreVideoChatActivity()
    }

    override fun addLivingStatusListener(listener: IVideoChatService.StatusListener) {
        VideoChatManager.getInstance().addStatusListener(listener)
    }

    override fun removeLivingStatusListener(listener: IVideoChatService.StatusListener) {
        VideoChatManager.getInstance().removeStatusListener(listener)
    }

    override fun eventChanged(event: ChatLiveEvent) {
        VideoChatManager.getInstance().notifyLiveEvent(event)
    }

    /**
     * 展示1v1结束dialog
     */
    override fun showVCEndDialog(sid: Long, liveBzType: Int) {
        val topActivity = AppUtils.getTopActivity()
        // Without a top activity, the dialog is deferred: the flag is set and
        // onAppBackgroundForegroundEvent shows it later from the chat params.
        if (topActivity != null) {
            shouldShowEndDialog = false
            VCEndDialog.newInstance(sid, liveBzType).show(topActivity)
        } else {
            shouldShowEndDialog = true
        }
    }

    override fun markRoomFrom(isMinimize: Boolean) {
        // Minimized maps to 1; any other case maps to 2.
        ServiceHub.getInstance().setRoomFrom(if (isMinimize) 1 else 2)
    }

    override fun isTargetUserCameraOpen(): MutableLiveData<Boolean>? {
        // The LiveData comes from VideoChatManager, so observers see that manager's updates.
        return VideoChatManager.getInstance().targetCameraOpenLiveData
    }

    override fun hasDetectFaceMaskFemaleFace(): Boolean {
        return VideoChatManager.getInstance().hasFace()
    }

    override fun addFaceDetectCallback(callback: (Boolean) -> Unit) {
        VideoChatManager.getInstance().addFaceDetectCallback(callback)
    }

    override fun removeFaceDetectCallback(callback: (Boolean) -> Unit) {
        VideoChatManager.getInstance().removeFaceDetectCallback(callback)
    }


    // region com.duowan.voice.videochat.api.IVideoChatService
    private var showFaceMaskBackup = false
    /**
     * postValue lets updates come from any thread; the value stays unset until the first update,
     * so observers get nothing before then.
     */
    private val hasFreeVideoTimeData = MutableLiveData<Boolean>()

    /**
     * Reads the chat params currently held by VideoChatManager, so the result follows whichever
     * 1v1 is current.
     */
    override fun isVideo(): Boolean = VideoChatManager.getInstance().chatParams.isVideoType

    /**
     * Uses the same mapping as getChatTypeFromBzType, so unknown business types return false.
     */
    override fun isVideo(businessType: Int): Boolean = getChatTypeFromBzType(businessType) == ChatType.VIDEO

    override fun getTargetUid(): Long = VideoChatManager.getInstance().chatParams.targetUid

    override fun shouldShowFaceMaskBackup(): Boolean = showFaceMaskBackup

    override fun shouldShowFaceMaskBackup(should: Boolean) {
        showFaceMaskBackup = should
    }

    override fun hasFreeVideoTime(): MutableLiveData<Boolean> = hasFreeVideoTimeData

    /** Free video time is the 1v1 duration left on the account. */
    override fun fetchHasFreeVideoTime() {
        // Free time is true only when the query code is 0 and the remaining duration is positive.
        getOne2oneUserAccountBalance { updateHasFreeVideoTime(it.code == 0 && it.duration > 0) }
    }

    override fun updateHasFreeVideoTime(free: Boolean) {
        hasFreeVideoTimeData.postValue(free)
    }

    override fun getOne2oneUserAccountBalance(callback: (com.girgir.proto.nano.GirgirLiveplay.QueryOne2oneUserAccountBalanceResp) -> Unit) {
        VideoChatRepository.queryOne2oneUserAccountBalance(callback)
    }

    override fun showVCEndDialog(sid: Long, liveBzType: Int, targetUid: Long) {
        // Delegates to the two-argument overload, so the same defer-until-foreground rule applies.
        showVCEndDialog(sid, liveBzType)
    }

    override fun toVideoChatActivity(context: Context, isCall: Boolean, targetUid: Long, sid: Long, isVideo: Boolean, playType: Int, from: VideoChatFrom) {
        // Builds ChatParams positionally with from before chatType, mapping isVideo to VIDEO or
        // AUDIO, and then runs the same ban and permission flow as the main entry point.
        toVideoChatActivity(context, ChatParams(isCall, targetUid, sid, from, if (isVideo) ChatType.VIDEO else ChatType.AUDIO, playType))
    }
    // endregion
}
