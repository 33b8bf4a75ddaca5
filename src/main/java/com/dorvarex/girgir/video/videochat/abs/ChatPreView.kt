/*
 * Builds the pre-call screen shown while a video or voice chat invitation is pending, as an
 * abstract RelativeLayout whose subclasses supply the layout, view setup and preview start. On
 * attach it inflates the layout, registers LiveData observers through the host
 * IChatPreRoomMainView, and, while the chat status is PRE, starts the ring player and looping
 * audio. Each invite result code is routed to a toast, dialog, timer or finish of the host. The
 * host reference set by setMainView is shared by every callback and cleared on detach, so late
 * callbacks reach nothing.
 */
package com.dorvarex.girgir.video.videochat.abs

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.IVideoChatService
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.dialog.NoLivePermissionDialog
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.CallRingPlayer
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.JsonUtils as JsonUtil
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.util.lifecycle.LifecycleHandler
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.videochat.IVideoChatUIService
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.impl.VideoChatImpl
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.jxenternet.honeylove.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.FP
import tv.athena.util.taskexecutor.TaskExecutor

/**
 * Subclasses implement getLayoutId, initView, setupMediaTypeChangedByPreView and startPreView. The
 * class also acts as the AudioPlayStateListener for the audio it starts, which lets onComplete
 * replay that audio.
 */
abstract class ChatPreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr), AudioPlayStateListener {
    companion object {
        private const val TAG = "ChatPreView"

        const val MP3_ANSWER_PHONE = "http://oss.media.example/20211110/d68fd489708b49d4b110feb0e117f368.aac"

        const val MP3_PHONE = "http://oss.media.example/20211110/77134a1b5c6b4479a5700f1a396f5fe7.aac"
    }

    /**
     * Set by setMainView and cleared in onDetachedFromWindow. Every use goes through a safe call,
     * so callbacks that fire after detach do nothing.
     */
    protected var mMainView: IChatPreRoomMainView? = null

    /**
     * The layout with this id is inflated into this view on each attach, before initView runs, so
     * initView can look up its children.
     */
    abstract fun getLayoutId(): Int

    abstract fun initView()

    /**
     * 预览中切换音视频
     */
    abstract fun setupMediaTypeChangedByPreView()

    /**
     * 开始预览
     */
    abstract fun startPreView()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LayoutInflater.from(context).inflate(getLayoutId(), this)
        initView()
        KLog.i(TAG, "ChatPreView ${VideoChatManager.getInstance()?.chatParams}")

        // Observers are registered only if setMainView was called before the view was attached and
        // the host exposes a LifecycleOwner. Otherwise no invite result or finish signal is
        // handled.
        mMainView?.lifecycleOwnerForView?.let {
            observerData(it)
        }
        // The ring player and the audio start only while the shared chat status is PRE. Any other
        // status leaves the preview silent.
        if (VideoChatManager.getInstance().liveStatus == ChatLiveStatus.PRE) {
            ensurePreViewStarted()
            playRingtone()
        }
    }

    fun setMainView(mainView: IChatPreRoomMainView) {
        mMainView = mainView
    }

    @CallSuper
    open fun observerData(lifecycleOwner: LifecycleOwner) {
        // Results are skipped when null, when the view is detached, or when BooleanUtils.isTrue
        // does not accept the host's isPreViewVisible(). Each result passing these checks is
        // reported as success (code 0) or failure before the per-code handling below.
        mMainView?.videoChatApi()?.inviteResult?.observe(
            lifecycleOwner,
            object : Observer<VideoChatImpl.VideoChatResultData?> {
                override fun onChanged(it: VideoChatImpl.VideoChatResultData?) {
                    KLog.i(TAG, "getInviteResult() it: $it")
                    if (it != null && isAttachedToWindow()) {
                        if (!BooleanUtils.isTrue(mMainView?.isPreViewVisible())) {
                            return
                        }
                        if (it?.code == 0) {
                            mMainView?.videoChatApi()?.reportInviteSuccess()
                        } else {
                            mMainView?.videoChatApi()?.reportInviteFailed(it.code)
                        }
                        when (it?.code) {

                            // Shows a toast, then closes the host.
                            100 -> {
                                ToastUtils.show(ResourceUtils.getString(2131689593))
                                mMainView?.finish()
                            }
                            54 -> {
                                // The context is cast to FragmentActivity. Both callbacks of the
                                // frozen-revenue dialog close the host.
                                Axis.getService(IVideoChatUIService::class.java)?.showRevenueFrozenDialog(getContext() as FragmentActivity, {
                                    mMainView?.finish()
                                }, {
                                    mMainView?.finish()
                                })
                            }
                            // Starts the caller timer with waitSeconds when it is positive, else
                            // 60. For example, waitSeconds 30 gives 30, while null or 0 gives 60.
                            // The minimize button is hidden once the timer starts.
                            0, 1, 6 -> {
                                val seconds = it?.waitSeconds ?: 0
                                mMainView?.videoChatApi()?.startCallerTimer(if (seconds > 0) seconds else 60)
                                BooleanUtils.hide(findViewById<ImageView?>(R.id.iv_minimize))
                            }
                            102 -> {
                                ToastUtils.show(ResourceUtils.getString(2131690674))
                                mMainView?.finish()

                            }
                            110 -> {
                                // LivePermissionDuration gets 222 when chatType is VIDEO, else
                                // 223. It is serialised to JSON for setData, whose callback closes
                                // the host.
                                val dialog = NoLivePermissionDialog()
                                val currentSex = VideoChatManager.getInstance().chatParams.chatType == ChatType.VIDEO
                                val duration = NoLivePermissionDialog.LivePermissionDuration(
                                    if (currentSex) {
                                        222
                                    } else {
                                        223
                                    }
                                )
                                dialog.setData(JsonUtil.toJson(duration)) {
                                    mMainView?.finish()
                                }
                                // The dialog is not closed by a tap outside it. Applied once the
                                // fragment starts, when its dialog exists.
                                dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                                    if (event == Lifecycle.Event.ON_START) {
                                        dialog.getDialog()?.setCanceledOnTouchOutside(false)
                                    }
                                })
                                dialog.confirmListener = (object : NoLivePermissionDialog.OnConfirmListner {
                                    override fun onConfirmClick(i: Int) {
                                        // Confirm sends an event with "1" and opens the
                                        // certification page with the dialog's activity. Close
                                        // only sends the matching event with "2".
                                        Axis.getService(IHiido::class.java)?.sendEvent("30501", "0001", "1")
                                        Axis.getService(ICertificationService::class.java)?.toCertificationPage(dialog.activity)
                                    }
                                })
                                dialog.closeListener = (object : NoLivePermissionDialog.OnCloseListner {
                                    override fun onCloseClick() {
                                        Axis.getService(IHiido::class.java)?.sendEvent("30501", "0001", "2")
                                    }
                                })
                                dialog.show(getContext())
                            }
                            108, 111 -> {
                                // Passes the target uid, the chat type value and the raw result
                                // message to the unlock dialog. Its callback reports whether the
                                // chat was unlocked.
                                Axis.getService(IIMChatService::class.java)?.showUnlockVideoChatDialog(
                                    context,
                                    VideoChatManager.getInstance().chatParams.targetUid,
                                    VideoChatManager.getInstance().chatParams.chatType.value,
                                    it.message
                                ) { unlocked ->
                                    if (unlocked) {
                                        // 延迟关闭，除非界面已被重新启动
                                        LifecycleHandler(lifecycleOwner).postDelayed({
                                            // The context is cast to Activity. After the 3000 ms
                                            // delay the host is closed only if that activity is
                                            // not destroyed and getReStartValue() is not true.
                                            if (context != null && !(context as Activity).isDestroyed) {
                                                if (!BooleanUtils.isTrue(mMainView?.getReStartValue())) {
                                                    mMainView?.finish()
                                                }
                                            }
                                        }, 3000L)
                                    } else {
                                        // Without an unlock, the host closes at once.
                                        mMainView?.finish()
                                    }
                                }
                            }
                            //金额不足
                            50 -> {
                                // startLiveResult is cleared before the charge dialog is shown.
                                mMainView?.videoChatApi()?.startLiveResult?.value = null
                                showMoneyNotEnoughDialog()
                            }

                            107 -> {
                                // The message is parsed for dialog text. The host closes only when
                                // the dialog is confirmed.
                                showInviteBusyDialog(it.message)
                            }

                            105 -> {
                                ToastUtils.show(ResourceUtils.getString(2131691533))
                                mMainView?.finish()
                            }

                            106 -> {
                                showInviteRejectedDialog(it.message)
                            }

                            else -> {
                                // Any code not listed above shows a toast built from the message
                                // and closes the host.
                                showToast(it.message)
                                mMainView?.finish()
                            }
                        }
                    }
                }
            })

        // Only a non-null true value closes the host, and only while the preview is visible. False
        // and null are ignored.
        mMainView?.videoChatApi()?.finishActivityData?.observe(lifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(it: Boolean?) {
                if (it != null && BooleanUtils.isTrue(mMainView?.isPreViewVisible())) {
                    if (it) {
                        mMainView?.finish()
                    }
                }
            }
        })
    }

    /**
     * 展示金额不足弹框
     */
    private fun showMoneyNotEnoughDialog() {
        // Nothing is shown once the view is detached.
        if (!isAttachedToWindow) {
            return
        }
        val iPayUIService: IPayUIService? = Axis.getService(IPayUIService::class.java)
        iPayUIService?.showChargeDialog(
            mMainView?.fragment?.activity,
            object : IPayCallback<String> {
                override fun onSuccess(data: String?, info: PayCallBackBean?) {
                    reportPayChoice(data, info)
                }

                override fun onPayStart() {}
                override fun onPayStatus(status: PurchaseStatus?, info: PayCallBackBean?) {}
                // A payment failure cancels the invite and closes the host only when
                // chatParams.isCall is true. Otherwise the preview stays open.
                override fun onFail(errorCode: Int, data: String?, info: PayCallBackBean?) {
                    KLog.i(TAG, "showMoneyNotEnoughDialog code$errorCode failReason$data")
                    if (VideoChatManager.getInstance().chatParams.isCall) {
                        mMainView?.videoChatApi()?.cancelInvite(false)
                        mMainView?.finish()
                    }
                }

                // Sends "5" when the host's chatParams report a video type and "4" otherwise. The
                // data and info arguments are not used.
                fun reportPayChoice(data: String?, info: PayCallBackBean?) {
                    Axis.getService(IHiido::class.java)?.sendEvent(
                        "21803", "0001", if (
                            BooleanUtils.isTrue(mMainView?.chatParams?.isVideoType)
                        ) "5" else "4"
                    )
                }
            }, showCancelCallBack = {
            KLog.i(TAG, "showMoneyNotEnoughDialog cancel")
            mMainView?.videoChatApi()?.cancelInvite(false)
            mMainView?.finish()
        })
    }


    private fun showInviteRejectedDialog(msg: String) {
        // The message is read as JSON holding a title and content. A parse exception falls back to
        // two resource strings. The dialog then closes the host when confirmed.
        val needConfig = try {
            JsonUtil.fromJson<SendInviteDialogData>(
                msg,
                SendInviteDialogData::class.java
            )
        } catch (e: Exception) {
            SendInviteDialogData(
                ResourceUtils.getString(2131691534),
                ResourceUtils.getString(2131691531)
            )
        }
        showCommonDialog(needConfig)
        Axis.getService(IHiido::class.java)?.sendEvent("30601", "0001", "1")
    }

    /**
     * Instances are built from invite-result messages by JsonUtil.fromJson, or from fallback
     * strings when parsing fails.
     */
    @DontProguardClass
    data class SendInviteDialogData(
        val title: String, val content: String
    )

    /**
     * The dialog is cancelable, and only its confirm button closes the host. Dismissing it another
     * way leaves the preview open. A null data gives a null title and content.
     */
    private fun showCommonDialog(data: SendInviteDialogData?) {
        CommonDialog.Builder()
            .setTitle(data?.title)
            .setContent(data?.content)
            .setCancelable(true)
            .setConfirmText(ResourceUtils.getString(2131691200))
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    mMainView?.finish()
                }
            })
            .build()
            .show(context)
    }

    private fun showInviteBusyDialog(msg: String) {
        // Same flow as showInviteRejectedDialog, with a different fallback content string and
        // event value "2".
        val config = try {
            JsonUtil.fromJson<SendInviteDialogData>(msg, SendInviteDialogData::class.java)
        } catch (e: Exception) {
            SendInviteDialogData(
                ResourceUtils.getString(2131691534),
                ResourceUtils.getString(2131691532)
            )
        }
        showCommonDialog(config)
        Axis.getService(IHiido::class.java)?.sendEvent("30601", "0001", "2")
    }

    private fun showToast(msg: String) {
        // A parse exception and a null parse result both fall back to an empty title with a
        // default content string.
        var needConfig: SendInviteDialogData? = null
        try {
            needConfig = JsonUtil.fromJson<SendInviteDialogData>(msg, SendInviteDialogData::class.java)
        } catch (e: Exception) {
            needConfig = SendInviteDialogData("", ResourceUtils.getString(2131691481))
        }
        if (null == needConfig) {
            needConfig = SendInviteDialogData("", ResourceUtils.getString(2131691481))
        }
        // Empty content also falls back to the default string. For example, a message whose JSON
        // content is an empty string shows the default text.
        ToastUtils.show(
            if (FP.isEmpty(needConfig.content)) {
                ResourceUtils.getString(2131691481)
            } else {
                needConfig.content
            }
        )
    }

    /**
     * 获取被邀请人信息
     */
    protected fun getTargetUserInfo() {
        // A target uid of 0 skips the host's lookup entirely.
        if (VideoChatManager.getInstance().chatParams.targetUid == 0L) {
            return
        }
        mMainView?.getTargetUserInfo()
    }

    protected fun setAcceptSVGAImage(svgaImageView: SVGAImageView) {
        val mSVGAParser: SVGAParser? = SVGAParser(context)
        // Parsing is started through TaskExecutor.execute. The result is applied on the view's
        // thread via post and skipped if the view was detached meanwhile.
        TaskExecutor.execute {
            KLog.i(TAG, "setSVGAImage() thread is: " + Thread.currentThread())
            // Parses the named SVGA animation file. On success the result is posted to the view.
            // onError does nothing, so the view stays without animation.
            mSVGAParser?.parse("vc_accept_button.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    svgaImageView.post {
                        if (!svgaImageView.isAttachedToWindow) {
                            return@post
                        }
                        svgaImageView.setVideoItem(videoItem)
                        svgaImageView.startAnimation()
                    }
                }

                override fun onError() {}

            })
        }
    }

    private fun ensurePreViewStarted() {
        val chatParams = VideoChatManager.getInstance().chatParams
        // CallRingPlayer.play runs only when this side is neither the caller nor set to
        // auto-answer.
        if (chatParams.isCall || chatParams.autoAnswer) {
            return
        }
        CallRingPlayer.play()
    }

    /**
     * 播放声音
     */
    private fun playRingtone() {
        // With auto-answer set, any audio already playing is stopped and no new audio starts. The
        // context is cast to VideoChatActivity here and below.
        if (VideoChatManager.getInstance().chatParams.autoAnswer) {
            Axis.getService(IMediaService::class.java)?.stopAudioPlay(context as VideoChatActivity)
            return
        }
        val mediaService: IMediaService? = Axis.getService(IMediaService::class.java)
        // The caller hears MP3_PHONE and the callee MP3_ANSWER_PHONE. Passing this as listener
        // routes completion to onComplete.
        mediaService?.playAudio(
            if (VideoChatManager.getInstance().chatParams.isCall) MP3_PHONE
            else MP3_ANSWER_PHONE,
            context as VideoChatActivity,
            this
        )
    }

    override fun prepared() {
        KLog.i(TAG, "playVoice() prepared()")
    }

    override fun onComplete() {
        // Replays the audio each time it completes, stopping the old playback first, until the
        // chat service reports LIVING. playRingtone still applies its auto-answer check on every
        // replay.
        if (Axis.getService(IVideoChatService::class.java)?.getChatLivingStatus() == ChatLiveStatus.LIVING) {
            KLog.i(TAG, "onComplete() but already living")
            return
        }
        KLog.i(TAG, "onComplete() start again")
        val mediaService: IMediaService? = Axis.getService(IMediaService::class.java)
        mediaService?.stopAudioPlay(context as VideoChatActivity)
        playRingtone()
    }

    /**
     * Cancel and tick events need no handling here.
     */
    override fun onCancel() {}
    override fun onPlayTick(tickSecond: Int, totalDuration: Int) {}

    override fun onDetachedFromWindow() {
        // Cleared before super, so any observer or dialog callback that arrives later finds no
        // host.
        mMainView = null
        super.onDetachedFromWindow()
    }
}
