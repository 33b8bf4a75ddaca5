/*
 * Provides an abstract base view for a one-to-one video or audio chat screen. It inflates a
 * subclass layout on attach, then subscribes to the LiveData exposed by the host's videoChatApi
 * and drives the call from those emissions. On the callee side, an accept tap leads to acceptLink;
 * a zero accept result starts the timer and joins the media room; the join callback calls
 * startLive, whose zero result makes the callee listen to the other user's stream. The caller
 * instead sends an invite once its own start-live result is zero. It also serves the public-screen
 * callbacks, a game-record list and recharge dialogs, and reports each step by chat type.
 */
package com.dorvarex.girgir.video.videochat.abs

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.ComponentCenter
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.IVideoChatService
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.chatinput.IChatInput
import com.dorvarex.girgir.commonresource.bean.ApiUrls as UrlConfig
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.dialog.NoLivePermissionDialog
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.DensityUtils
import com.dorvarex.girgir.framework.util.JsonUtils as JsonUtil
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.TimeUtils as TimeFormatUtils
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import com.dorvarex.girgir.game.GameCenter
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.publicscreen.ui.PublicScreenView
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.videochat.IVideoChatUIService
import com.dorvarex.girgir.thunderlistener.IThunderListener
import com.dorvarex.girgir.thunderlistener.ThunderListenerInfo
import com.dorvarex.girgir.usercard.IUserCard
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.link.getIsApplyingData
import com.dorvarex.girgir.video.living.link.getIsLinkingData
import com.dorvarex.girgir.video.videochat.adapter.GameRecordsAdapter
import com.dorvarex.girgir.video.videochat.event.FreeCallCalculateEvent
import com.dorvarex.girgir.video.videochat.i.getHiidoReportType
import com.dorvarex.girgir.video.videochat.impl.VideoChatImpl
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.webview.api.IWebViewService
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import kotlin.jvm.JvmOverloads
import tv.athena.auth.api.AuthModel
import tv.athena.core.axis.Axis
import tv.athena.core.sly.RxBus
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.util.FP

/**
 * Subclasses supply the layout id and the UI hooks below, and JvmOverloads generates the
 * constructor overloads that XML inflation needs. setMainView must run before the view is
 * attached, because observers are only registered during attach.
 */
abstract class ChattingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), PublicScreenView.Callback {
    companion object {
        private const val TAG = "ChattingView"
    }

    /**
     * Stays null until setMainView is called, and is set back to null on detach. Every use goes
     * through a safe call, so callbacks that arrive after detach do nothing instead of throwing.
     */
    protected var mMainView: IChattingRoomMainView? = null

    /**
     * Filled by initGameRecords from the inflated layout. The adapter below stays null until that
     * call succeeds, so a record added earlier is silently dropped.
     */
    private var mGameList: RecyclerView? = null
    private var mGameRecordsAdapter: GameRecordsAdapter? = null

    /**
     * 得到当前的布局id，用于初始化UI
     */
    abstract fun getLayoutId(): Int

    abstract fun startPreView()
    abstract fun requestLivePermission()
    /**
     * Called with the target uid once the callee's start-live result is zero.
     */
    abstract fun onMicInfoChange(chatterUid: Long)
    abstract fun setStatusBarHeight()
    abstract fun acceptLink()
    /**
     * Receives each value emitted by startLiveTimeData.
     */
    abstract fun showDurationText(durationText: String)
    abstract fun showLeftTopMoneyView(moneyData: VideoChatImpl.MoneyData)
    abstract fun updateMicStatus(micOpen: Boolean)

    /**
     * The layout must be inflated first, because setStatusBarHeight, initOnAttach and the
     * observers all look up child views by id. Observers register only if a lifecycle owner is
     * available through mMainView at this point.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        //初始化界面
        LayoutInflater.from(context).inflate(getLayoutId(), this)
        setStatusBarHeight()
        initOnAttach()
        mMainView?.getLifecycleOwnerForView()?.let {
            observerData(it)
        }
    }

    /**
     * The event is sent only when the current user's gender equals 1. A missing user service or
     * user info yields a null gender, which is ignored in the same way.
     */
    protected fun sendFreeCallCalculateEvent(jewelChargeOfFreeCall: Int) {
        val userService = Axis.getService(IUserService::class.java)
        val myGender = userService?.getCurrentUserInfo()?.gender
        if (myGender != 1) {
            KLog.info(TAG, "mine gender = $myGender. ignored.")
            return
        }
        RxBus.sendMessage(FreeCallCalculateEvent(jewelChargeOfFreeCall))
    }

    /**
     * Registers every LiveData observer for the screen's lifetime, so overrides must call super or
     * these flows stop.
     */
    @CallSuper
    open fun observerData(lifecycleOwner: LifecycleOwner) {
        // A null result is ignored, and the loading dialog is dismissed only on the callee side,
        // where isCall is false. For result 0, the caller sends an invite unless it was cancelled,
        // for example, and then reportStartLive records "1000". Result 40400 flags a restart and
        // runs enterMediaRoom again, which calls startLive once more. Any other code shows a
        // toast, finishes the screen and reports the code.
        mMainView?.videoChatApi()?.startLiveResult?.observe(lifecycleOwner, Observer {
            KLog.info(TAG, "getStartLiveResult() it: $it")
            if (it == null) return@Observer

            if (!BooleanUtils.isTrue(mMainView?.getChatParams()?.isCall())) {
                DialogHelper.dismissLoading(context)
            }

            if (it == 0) {

                if (BooleanUtils.isTrue(mMainView?.getChatParams()?.isCall())) {
                    KLog.info(TAG, "getStartLiveResult() 拨打方，开播成功")
                    if (!BooleanUtils.isTrue(mMainView?.videoChatApi()?.isCancelInvite())) {
                        KLog.info(TAG, "getStartLiveResult() 拨打方发送邀请")
                        mMainView?.videoChatApi()?.sendInvite()
                    }
                } else {
                    KLog.info(TAG, "getStartLiveResult() 接听方接受邀请后开播，再监听对方视频流")
                    onMicInfoChange(VideoChatManager.instance.chatParams.targetUid)
                }
                reportStartLive()
            } else if (it == 40400) {
                KLog.info(TAG, "getStartLiveResult() 重试，充值成功之后重新开播、邀请")
                mMainView?.setReStartLive(true)
                enterMediaRoom()
            } else {
                ToastUtils.show(R.string.group_fail)
                KLog.info(TAG, "getStartLiveResult() 其它异常")
                mMainView?.finish()
                reportStartLiveError(it)
            }
        })

        // The log line runs for every emission, including null ones. Only true cancels the invitee
        // timer and calls acceptLink. Both false and null do nothing.
        mMainView?.videoChatApi()?.audienceAcceptData?.observe(lifecycleOwner, Observer<Boolean> {
            KLog.info(TAG, "getAudienceAcceptData 接听方点击接听按钮，调用接受连麦接口")

            if (it == null) return@Observer

            if (it) {
                Axis.getService(IVideoChatService::class.java)?.cancelInviteeTimer()
                acceptLink()
                KLog.info(TAG, "getAudienceAcceptData acceptLink")
            }
        })

        // Results that arrive after detach are dropped. This matters because several branches open
        // dialogs that need the host activity.
        mMainView?.videoChatApi()?.acceptLinkResult?.observe(lifecycleOwner, Observer<VideoChatImpl.VideoChatResultData> {

            if (it == null || !isAttachedToWindow) {
                KLog.info(TAG, "getAudienceAcceptData $it isAttachedToWindow false")
                return@Observer
            }


            when (it.code) {
                // The live timer starts before the callee enters the media room. The startLive
                // call made inside the room-join callback then feeds the start-live observer
                // above.
                0 -> {
                    KLog.info(TAG, "getAudienceAcceptData 接受连麦邀请成功，开始计时")
                    mMainView?.videoChatApi()?.startLiveTimer()
                    enterMediaRoom()//接听方入会
                }
                1 -> {
                    KLog.info(TAG, "getAudienceAcceptData对方已经挂断，己方调用stopLive")
                    ToastUtils.show(ResourceUtils.getString(R.string.livevideo_opposite_has_hung_up))
                    mMainView?.finish()
                }
                // The charge dialog is shown first, and then an event is sent with the target uid.
                // The uid falls back to an empty string and the report type falls back to "1" when
                // the host or its api is missing.
                50 -> {
                    KLog.info(TAG, "getAudienceAcceptData 接听方余额不足，弹窗")
                    showMoneyNotEnoughDialog()

                    Axis.getService(IHiido::class.java)?.apply {
                        sendEvent("20603", "0023", "4",
                                "", mMainView?.getChatParams()?.targetUid?.toString() ?: "", mMainView?.videoChatApi()?.getHiidoReportType() ?: "1")
                    }
                }
                // Casts the context to FragmentActivity. Both dialog actions finish the screen.
                54 -> {
                    KLog.info(TAG, "getAudienceAcceptData 听方钱包账户被冻结")
                    Axis.getService(IVideoChatUIService::class.java)?.showRevenueFrozenDialog(
                            context as FragmentActivity,
                            Runnable { mMainView?.finish() },
                            Runnable { mMainView?.finish() })
                }
                // The dialog type is chosen from the chat type: ChatType.VIDEO gives 222 and any
                // other type gives 223. The value is wrapped in LivePermissionDuration and
                // serialized to JSON as the dialog data. The finish callback closes the chat
                // screen.
                110 -> {
                    KLog.info(TAG, "getAudienceAcceptData 充值成功，重试接听")
                    val noLiveDialog = NoLivePermissionDialog()
                    val isVideoRoom: Boolean =
                            VideoChatManager.instance.chatParams.chatType == ChatType.VIDEO
                    val duration = NoLivePermissionDialog.LivePermissionDuration(if (isVideoRoom) 222 else 223)
                    val data: String = JsonUtil.toJson(duration)
                    noLiveDialog.setData(data) {
                        mMainView?.finish()
                    }
                    // Tapping outside cannot dismiss the dialog. The user has to confirm, close,
                    // or trigger the finish callback. Applied once the fragment starts, when its
                    // dialog exists.
                    noLiveDialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_START) {
                            // The dialog only exists once the fragment has started, so
                            // touch-outside cancelling is switched off on ON_START rather than at
                            // construction.
                            noLiveDialog.dialog?.setCanceledOnTouchOutside(false)
                        }
                    })
                    // Confirm sends event value "1" and opens the certification page with the
                    // dialog's own activity. Close sends value "2".
                    noLiveDialog.confirmListener = NoLivePermissionDialog.OnConfirmListner { _ ->
                        Axis.getService(IHiido::class.java)?.sendEvent("30501", "0001", "1")
                        //进入认证页
                        val certificationService = Axis.getService(ICertificationService::class.java)
                        certificationService?.toCertificationPage(noLiveDialog.activity as Activity?)
                    }
                    noLiveDialog.closeListener = NoLivePermissionDialog.OnCloseListner {
                        Axis.getService(IHiido::class.java)?.sendEvent("30501", "0001", "2")
                    }
                    noLiveDialog.show(context)
                }
                // Calls acceptLink again, and the next result comes back through this same
                // observer.
                40401 -> {
                    KLog.info(TAG, "getAudienceAcceptData 充值成功，重试接听")
                    acceptLink()
                }
                else -> {
                    // Every unlisted code, including 1-like codes not matched above, turns the
                    // message into a toast through the JSON-parsing fallback below.
                    showToastOnOtherInviteError(it.message)
                }
            }
        })

        // This observer and the next three pass each value straight to the abstract hooks.
        mMainView?.videoChatApi()?.moneyViewData?.observe(lifecycleOwner, Observer {
            showLeftTopMoneyView(it!!)
        })

        //开播计时
        mMainView?.videoChatApi()?.startLiveTimeData?.observe(lifecycleOwner, Observer {
            showDurationText(it!!)
        })

        //关闭/开启麦克风
        mMainView?.videoChatApi()?.isMicOpen?.observe(lifecycleOwner, Observer<Boolean> {
            updateMicStatus(it!!)
        })

        //打开关闭免费通话
        mMainView?.videoChatApi()?.freeTimeCallTimeData?.observe(lifecycleOwner, Observer<Long> {
            //处理免费通话
            if (VideoChatManager.instance.chatParams.isVideoType) {
                // The value is routed by the manager's chat type. A chat that is neither video nor
                // audio drops the value.
                handleVideoFreeTimeCountDown(it!!)
            } else if (VideoChatManager.instance.chatParams.isAudioType) {
                handleAudioFreeTimeCountDown(it!!)
            }
        })
        // When the event names the current uid, the recharge dialog opens. Otherwise the other
        // side's remaining time is shown in minutes as timeLeft / 60 + 1 using integer division,
        // so 90 seconds gives 2, 120 gives 3, and 0 gives 1.
        mMainView?.videoChatApi()?.balanceNotEnoughData?.observe(lifecycleOwner, Observer<LpfExtbzPayphone.BalanceNotEnoughUnicast> {
            if (it == null) {
                KLog.info(TAG, "balance not enough with null data, ignored.")
                return@Observer
            }
            if (it.uid == AuthModel.getUid()) {
                showRechargeDialog()
            } else {
                CommonDialog.Builder()
                    .setContent(getContext().getString(R.string.prompt_other_balance_not_enough, it.timeLeft / 60 + 1))
                    .setRightText(ResourceUtils.getString(R.string.ok))
                    .setCancelable(true)
                    .build()
                    .show(context)
            }
            // Clearing the value keeps a later observer on the same LiveData from replaying this
            // event. The null emission this causes returns early at the check above.
            mMainView?.videoChatApi()?.balanceNotEnoughData?.value = null
            onBalanceNotEnough()
        })

        //网络监听网络质量
        mMainView?.let {
            // Any exception from the service lookup or the subscription is logged and swallowed.
            // The only thing lost is the poor-network toast.
            try {
                it.getRoomApiService(IThunderListener::class.java)
                    ?.obseveNetworkQuality(lifecycleOwner, NetworkQualityObserver)
            } catch (e: Exception) {
                KLog.info(TAG, "obseveNetworkQuality $e")
            }
        }
    }

    /**
     * Runs after every non-null balance event, once the dialog is shown. The default does nothing.
     */
    protected open fun onBalanceNotEnough() { }

    /**
     * A successful charge reports "10" for video chats and "9" otherwise, but only while the view
     * is still attached. Failure and status callbacks are ignored.
     */
    private fun showRechargeDialog() {
        Axis.getService(IPayUIService::class.java)?.showChargeDialog(context as FragmentActivity,
            object : IPayCallback<String> {
                override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
                    if (!isAttachedToWindow) return
                    Axis.getService(IHiido::class.java)?.apply {
                        sendEvent("21803", "0001", if (BooleanUtils.isTrue(mMainView?.getChatParams()?.isVideoType)) "10" else "9")
                    }
                }

                override fun onFail(p0: Int, p1: String?, p2: PayCallBackBean?) { }

                override fun onPayStart() { }

                override fun onPayStatus(p0: PurchaseStatus?, p1: PayCallBackBean?) { }
            }, true)
    }

    /**
     * Takes the remaining free time in milliseconds. Zero hides the label. Any other value shows
     * the label, stores the value in VideoChatManager and formats whole seconds, so 65_500 ms
     * becomes 65 seconds because the division truncates. Calls made after detach are ignored.
     */
    fun handleVideoFreeTimeCountDown(total: Long) {
        if (!isAttachedToWindow) {
            KLog.info(TAG, "handleVideoFreeTimeCountDown Chatting view is detached from window, ignored.")
            return
        }
        if (total == 0L) {
            findViewById<TextView>(R.id.video_chat_free_time)?.visibility = View.GONE
        } else {
            if (findViewById<TextView>(R.id.video_chat_free_time)?.visibility != View.VISIBLE) {
                findViewById<TextView>(R.id.video_chat_free_time)?.visibility = View.VISIBLE
            }
            VideoChatManager.instance.setVideoFreeTime(total)
            val left = TimeFormatUtils.formatSeconds((total / 1000).toInt())
            findViewById<TextView>(R.id.video_chat_free_time)?.text = String.format(ResourceUtils.getString(R.string.chat_reminder_text), left)
            android.util.Log.i(TAG, "audio free time counting downtotal ms = $total" + "timeStr = $left")
        }
    }

    /**
     * Mirrors the video version but writes the audio label and calls setAudioFreeTime.
     */
    fun handleAudioFreeTimeCountDown(total: Long) {
        if (!isAttachedToWindow) {
            KLog.info(TAG, "handleAudioFreeTimeCountDown Chatting view is detached from window, ignored.")
            return
        }
        if (total == 0L) {
            findViewById<TextView>(R.id.audio_chat_free_time)?.visibility = View.GONE
        } else {
            if (findViewById<TextView>(R.id.audio_chat_free_time)?.visibility != View.VISIBLE) {
                findViewById<TextView>(R.id.audio_chat_free_time)?.visibility = View.VISIBLE
            }
            VideoChatManager.instance.setAudioFreeTime(total)
            val left = TimeFormatUtils.formatSeconds((total / 1000).toInt())
            findViewById<TextView>(R.id.audio_chat_free_time)?.text = String.format(ResourceUtils.getString(R.string.chat_reminder_text), left)
            android.util.Log.i(TAG, "audio free time counting downtotal ms = $total" + "timeStr = $left")
        }
    }

    /**
     * The property initializer runs during construction, so this observer already exists when
     * observerData passes it on attach. Each emission shows a toast once for every entry whose uid
     * is the current user's and whose quality is poor. Entries for other uids are ignored.
     */
    private val NetworkQualityObserver =
        Observer<Map<Long, ThunderListenerInfo.Quality>> { qualityMap ->
            if (qualityMap == null) return@Observer
            for ((uid, quality) in qualityMap) {
                if (uid == AuthModel.getUid() && quality.isPoorNetwork()) {
                    ToastUtils.show(R.string.poor_network)
                }
            }
        }

    /**
     * The toast text always ends up non-empty. The message is parsed as SendInviteDialogData, and
     * a parse exception keeps the default. A null parse result is replaced by the default in
     * finally. Empty content falls back to the same default string.
     */
    private fun showToastOnOtherInviteError(errorMsg: String?) {
        var data: ChatPreView.SendInviteDialogData? = ChatPreView.SendInviteDialogData("", ResourceUtils.getString(R.string.prompt_other_already_in_room_text))
        try {
            data = JsonUtil.fromJson<ChatPreView.SendInviteDialogData>(errorMsg, ChatPreView.SendInviteDialogData::class.java)
        } catch (e: Exception) {
        } finally {
            if (data == null) {
                data = ChatPreView.SendInviteDialogData("", ResourceUtils.getString(R.string.prompt_other_already_in_room_text))
            }
        }
        ToastUtils.show(if (FP.isEmpty(data!!.content)) ResourceUtils.getString(R.string.prompt_other_already_in_room_text) else data.content)

    }

    /**
     * Restores game records and subscribes this view to RxBus. The subscription is paired with
     * unSubscribe in onDetachedFromWindow, so overrides that skip super break that pairing.
     */
    protected open fun initOnAttach() {
        recoverGameRecords()
        RxBus.subscribe(this)
    }

    /**
     * Has to be called before attach so that onAttachedToWindow can find the lifecycle owner and
     * register observers.
     */
    fun setMainView(mainView: IChattingRoomMainView) {
        mMainView = mainView
    }

    /**
     * Joins the channel given by the host's sid with the current uid. The sid argument is
     * evaluated only when the component manager chain is non-null. On success, and only if still
     * attached, it calls startLive and reports elapsed time: for example, a join started at t that
     * returns at t + 350 reports 350 ms. Failure logs and reports the error code.
     */
    protected fun enterMediaRoom() {
        KLog.debug(TAG, "进入Media房间")
        var startTimeOfJoinRoom = System.currentTimeMillis()
        mMainView?.getRoomApiService(ILiveMidPlatform::class.java)?.componentManager?.joinRoom(
                AuthModel.getUid(), null, mMainView?.sid()!!, null, null, null, null,
                object : IDataCallback<IChannelService.EnterChannelResult> {
                    override fun onDataLoaded(result: IChannelService.EnterChannelResult) {
                        if (!isAttachedToWindow) return
                        mMainView?.videoChatApi()?.startLive()
                        reportJoinRoomTime(System.currentTimeMillis() - startTimeOfJoinRoom)
                    }
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        KLog.info(TAG, "joinRoom() errorCode: $errorCode, desc: $desc")
                        reportJoinRoomError(errorCode)
                    }
                })
    }

    /**
     * Does the same as enterMediaRoom, but reads the sid up front so the success log can include
     * it. Subclasses may override it.
     */
    open fun joinRoom() {
        val startTimeOfJoinRoom = System.currentTimeMillis()
        val targetSid = mMainView?.sid()!!
        mMainView?.getRoomApiService(ILiveMidPlatform::class.java)?.componentManager?.joinRoom(
                AuthModel.getUid(), null, targetSid, null, null, null, null,
                object : IDataCallback<IChannelService.EnterChannelResult> {
                    override fun onDataLoaded(result: IChannelService.EnterChannelResult) {
                        KLog.info(TAG, "joinRoom errorCode: $result")
                        if (!isAttachedToWindow) {
                            KLog.info(TAG, "joinRoom isAttachedToWindow false")
                            return
                        }
                        KLog.info(TAG, "joinRoom startLive 开播 targetSid = $targetSid.")
                        mMainView?.videoChatApi()?.startLive()
                        reportJoinRoomTime(System.currentTimeMillis() - startTimeOfJoinRoom)
                    }
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        KLog.info(TAG, "joinRoom errorCode: $errorCode, desc: $desc")
                        reportJoinRoomError(errorCode)
                    }
                })
    }

    /**
     * These callback members forward to the host's room services or to ComponentCenter components.
     * When the service or component is absent, they return null or do nothing.
     */
    override fun getComponentManager(): LiveRoomComponentManager? {
        return mMainView?.getRoomApiService(ILiveMidPlatform::class.java)?.componentManager
    }

    override fun applyLink() {
        ComponentCenter.instance.getComponent(ILink::class.java)?.applyLink()
    }

    override fun getIsApplyingData(): MutableLiveData<Boolean>? {
        return ComponentCenter.instance.getComponent(ILink::class.java)?.getIsApplyingData()
    }

    override fun getIsLinkingData(): MutableLiveData<Boolean>? {
        return ComponentCenter.instance.getComponent(ILink::class.java)?.getIsLinkingData()
    }

    override fun setShowChatInputComponent(info: ChatExtendInfo, show: Boolean) {
        ComponentCenter.instance.getComponent(IChatInput::class.java)?.setShowChatInputComponent(info, show)
    }

    override fun setShowCardDialog(uid: Long, hiidoType: Int) {
        mMainView?.getRoomApiService(IUserCard::class.java)?.showUserCard(uid, hiidoType)
    }

    /**
     * Opens the charge dialog without a result callback. The context must be a FragmentActivity
     * for the cast.
     */
    override fun click1v1PayButton() {
        //点击充值按钮的事件
        KLog.info(TAG, "click1v1PayButton()")

        Axis.getService(IPayUIService::class.java)?.showChargeDialog(context as FragmentActivity)
    }

    /**
     * Pays for the chosen product with the ROOM_CHARGE source. Success and failure are only
     * logged, and nothing in this view reacts to them.
     */
    override fun click1v1PayItem(info: ProductInfo) {
        //点击对应档位时的点击事件
        KLog.info(TAG, "click1v1PayItem() info: $info")

        Axis.getService(IPayDiffService::class.java)?.pay(
            context as FragmentActivity,
            info,
            IMiddlePayService.ChargeSource.ROOM_CHARGE,
            object : IPayCallback<String> {
                override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
                    KLog.info(TAG, "click1v1PayItem() onSuccess() result: $result")
                }

                override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
                    KLog.info(TAG, "click1v1PayItem() onFail() code: $code, failReason: $failReason")
                }

                override fun onPayStart() { }

                override fun onPayStatus(p0: PurchaseStatus?, p1: PayCallBackBean?) { }

            }
        )
    }

    /**
     * The context must be an Activity for the cast.
     */
    override fun jumpToPayLevelPage() {
        //打开我的等级页面
        Axis.getService(IWebViewService::class.java)?.openWebView(
                context as Activity,
                UrlConfig.getPayLevelUrl()
        )
    }

    /**
     * The public screen is always asked to scroll to its newest entry.
     */
    override fun needScrollToEnd(): Boolean {
        return true
    }

    /**
     * Returns false when the host or its api is missing.
     */
    override fun is1v1VideoMediaType(): Boolean {
        return mMainView?.videoChatApi()?.isVideoMediaType ?: false
    }

    /**
     * Takes the activity from the host's fragment rather than from the view context. A successful
     * charge reports "5" for video chats and "4" otherwise.
     */
    private fun showMoneyNotEnoughDialog() {
        if (!isAttachedToWindow) return

        Axis.getService(IPayUIService::class.java)?.showChargeDialog(mMainView?.getFragment()?.activity as Activity?, object : IPayCallback<String> {
            override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
                Axis.getService(IHiido::class.java)?.apply {
                    sendEvent("21803", "0001", if (BooleanUtils.isTrue(mMainView?.getChatParams()?.isVideoType)) "5" else "4")
                }
            }

            override fun onFail(p0: Int, p1: String?, p2: PayCallBackBean?) { }

            override fun onPayStart() { }

            override fun onPayStatus(p0: PurchaseStatus?, p1: PayCallBackBean?) { }
        })
    }

    /**
     * mMainView is cleared before super so that callbacks arriving later find no host.
     * Unsubscribing here balances the RxBus subscription made in initOnAttach.
     */
    override fun onDetachedFromWindow() {
        mMainView = null
        RxBus.unSubscribe(this)
        super.onDetachedFromWindow()
    }

    /**
     * Each report helper picks the video or audio URI from the manager's chat params. When the
     * chat is neither type, nothing is reported.
     */
    private fun reportStartLive() {
        val params = VideoChatManager.instance.chatParams
        if (params.isVideoType) {
            Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.VIDEO_1V1_START_LIVE, "1000")
        } else if (params.isAudioType) {
            Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.AUDIO_1V1_START_LIVE, "1000")
        }
    }

    private fun reportJoinRoomError(errorCode: Int) {
        val params = VideoChatManager.instance.chatParams
        if (params.isVideoType) {
            Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.VIDEO_1V1_JOIN_ROOM, "$errorCode")
        } else if (params.isAudioType) {
            Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.AUDIO_1V1_JOIN_ROOM, "$errorCode")
        }
    }

    /**
     * Uses reportReturnCode so the join duration in milliseconds goes along with success code
     * "1000".
     */
    private fun reportJoinRoomTime(timeCost: Long) {
        val params = VideoChatManager.instance.chatParams
        if (params.isVideoType) {
            Axis.getService(IReportCode::class.java)?.reportReturnCode(ReportCodeURI.VIDEO_1V1_JOIN_ROOM, "1000", timeCost)
        } else if (params.isAudioType) {
            Axis.getService(IReportCode::class.java)?.reportReturnCode(ReportCodeURI.AUDIO_1V1_JOIN_ROOM, "1000", timeCost)
        }
    }

    private fun reportStartLiveError(errorCode: Int) {
        val params = VideoChatManager.instance.chatParams
        if (params.isVideoType) {
            Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.VIDEO_1V1_START_LIVE, "$errorCode")
        } else if (params.isAudioType) {
            Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.AUDIO_1V1_START_LIVE, "$errorCode")
        }
    }

    /**
     * Rebuilds the adapter rows from GameCenter's stored records and looks up each sender's
     * avatar, using an empty string when none is found. A null or empty store returns early, which
     * leaves the list uninitialised until a later initGameRecords call.
     */
    fun recoverGameRecords() {
        val localGameList = GameCenter.gameRecords
        if (localGameList.isNullOrEmpty()) {
            KLog.info(TAG, "game record is empty, ignored.")
            return
        }
        val userService = Axis.getService(IUserService::class.java)
        val list = localGameList.map {
            val avatar = userService?.getUserInfo(it.sendUid)?.avatarUrl
            GameRecordsAdapter.GameRecord.create(it.gameResult, it.type(), avatar ?: "")
        }
        initGameRecords(list)
        mGameList?.run {
            scrollToBottom(this)
        }
    }

    /**
     * Only the first call that finds the list view builds it; any call after the adapter is set
     * returns without touching data. That first call adds a 5 dp bottom gap under every item,
     * shows the container and loads the given records.
     */
    fun initGameRecords(gameRecords: List<GameRecordsAdapter.GameRecord>) {
        mGameList = findViewById(R.id.game_records);
        if (mGameList == null || mGameList!!.adapter != null)
            return
        mGameRecordsAdapter = GameRecordsAdapter()
        val container = findViewById<View>(R.id.game_record_container)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mGameList?.layoutManager = layoutManager
        mGameList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                outRect.bottom = DensityUtils.dp2px(5)
            }
        })
        mGameList?.adapter = mGameRecordsAdapter
        container?.visibility = View.VISIBLE
        mGameRecordsAdapter?.setNewData(gameRecords.toMutableList())
    }

    /**
     * Drops the record if initGameRecords has not yet created the adapter, and otherwise appends
     * it and keeps the newest row in view.
     */
    fun addGameRecord(record: GameRecordsAdapter.GameRecord) {
        mGameRecordsAdapter?.addData(record)
        mGameList?.run {
            scrollToBottom(this)
        }
    }

    /**
     * Scrolls in two passes. It first pins the last row to the top with offset 0, then, after
     * layout, offsets the row by the list height minus the row height so its bottom meets the
     * list's bottom: a 600 px list with a 150 px row gives an offset of 450.
     */
    private fun scrollToBottom(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastPosition = recyclerView.adapter!!.itemCount - 1
        layoutManager?.scrollToPositionWithOffset(lastPosition, 0)
        recyclerView.post {
            layoutManager.findViewByPosition(lastPosition)?.let {
                val distance = recyclerView.measuredHeight - it.measuredHeight
                layoutManager.scrollToPositionWithOffset(lastPosition, distance)
            }
        }
    }

    /**
     * These blur hooks do nothing by default, and subclasses may override them.
     */
    open fun showBlurImage() { }

    open fun hideBlurImage() { }

    /**
     * Returns true only when an adapter exists and holds at least one record. A missing adapter
     * counts as zero records.
     */
    fun hasGameRecordOnUI(): Boolean {
        if (mGameRecordsAdapter?.data?.size ?: 0 > 0) {
            return true
        }
        return false
    }
}
