/*
 * Renders the audio-call screen on top of ChattingView. Attach-time setup fills in the local
 * user's profile, fonts and button labels, attaches click handlers and starts the heartbeat and
 * pulse animations. observerData binds LiveData for the remote user, intimacy and loudspeaker
 * state. Clicks are forwarded to mMainView and its videoChatApi or broadcastApi, and LiveData
 * updates redraw the buttons, so the only state the view keeps itself is the pulse AnimatorSet.
 * acceptLink asks for the record-audio permission before accepting the pending invite, and
 * cost-type changes arrive through the SlyBinder as onCostTypeChangeEvent.
 */
package com.dorvarex.girgir.video.videochat.view

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.dorvarex.girgir.blinddate.CostTypeChangeEvent
import com.dorvarex.girgir.framework.util.TypefaceUtils as FontUtils
import com.dorvarex.girgir.commonresource.util.NumberFormatter as NumberFormatUtils
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.LayoutUtils
import com.dorvarex.girgir.framework.widget.clickWithTrigger
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper as LoadingDialogUtils
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.config.IntimateConfig
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.video.PermissionHelper
import com.dorvarex.girgir.video.videochat.abs.ChattingView
import com.dorvarex.girgir.video.videochat.i.getLoudSpeakerData
import com.dorvarex.girgir.video.videochat.impl.VideoChatImpl
import com.jxenternet.honeylove.R
import com.girgir.proto.nano.GirgirUser
import com.yy.simpleui.common.RedPointView

import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback
import tv.athena.live.utils.DimensUtils

/**
 * 语音通话相关view
 */
class AudioChattingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ChattingView(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "AudioChattingView"
    }

    /**
     * Holds the running scale pulse on ll_intimate_value so a restart or onDetachedFromWindow can
     * cancel it; null when nothing is running.
     */
    private var pulseAnimatorSet: AnimatorSet? = null

    override fun getLayoutId(): Int = R.layout.element_audio_calling

    /**
     * Both callback branches are empty, so nothing here depends on whether the permission check
     * succeeds.
     */
    override fun requestLivePermission() {
        PermissionHelper.checkLivePermission(context as FragmentActivity, object : IDataCallback<Boolean> {
            override fun onDataLoaded(result: Boolean) {

            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
            }
        }, true)
    }

    override fun setStatusBarHeight() {
        // Only the top margin of base_line is set, to the status-bar height; the other three
        // margins are zero.
        LayoutUtils.setMargins(findViewById<View>(R.id.base_line), 0, DimensUtils.getStatusBarHeight(context), 0, 0)
    }

    /**
     * super runs first, then the views are filled and listeners attached; every step uses
     * findViewById, so the layout must already be inflated.
     */
    override fun initOnAttach() {
        super.initOnAttach()
        showMyUserInfo()
        findViewById<TextView>(R.id.tv_duration).typeface = FontUtils.getTypeface("DINCond-Black.otf")
        findViewById<TextView>(R.id.tv_money).typeface = FontUtils.getTypeface("DINCond-Black.otf")
        // Sets the hang-up and speaker labels and the initial speaker icon.
        showMoneyNotEnoughDialog()
        // Attaches all the button click handlers.
        reportStartLive()
        // Starts the heartbeat frame animations and the intimacy pulse.
        showRechargeDialog()
    }

    /**
     * Both heartbeat ImageViews must hold AnimationDrawable drawables, or the casts below throw.
     */
    private fun showRechargeDialog() {
        (findViewById<ImageView>(R.id.iv_anim_heartbeat).drawable as AnimationDrawable).start()

        (findViewById<ImageView>(R.id.iv_anim_heartbeat2).drawable as AnimationDrawable).start()

        val animator = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.ll_intimate_value), "scaleX", 1f, 1.05f);
        val animator2 = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.ll_intimate_value), "scaleY", 1f, 1.05f);
        // With INFINITE and REVERSE, each cycle scales from 1.0 to 1.05 over 1100 ms and back over
        // another 1100 ms, so one full pulse takes 2.2 s.
        animator.repeatCount = ValueAnimator.INFINITE
        animator2.repeatCount = ValueAnimator.INFINITE
        animator.duration = 1100
        animator2.duration = 1100
        animator.repeatMode = ValueAnimator.REVERSE
        animator2.repeatMode = ValueAnimator.REVERSE
        // Cancels any earlier set first, so a second call does not leave two infinite animators
        // driving the same scale properties.
        pulseAnimatorSet?.cancel()
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator, animator2)
        animatorSet.start()
        pulseAnimatorSet = animatorSet
    }

    private fun showMoneyNotEnoughDialog() {
        // Inside apply the receiver is ll_close_link, so iv_button and tv_title are looked up
        // within that child layout, not the whole view.
        findViewById<View>(R.id.ll_close_link).apply {
            GlideUtils.loadResource(findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_refuse)
            findViewById<TextView>(R.id.tv_title).text = "挂断"
        }
        findViewById<View>(R.id.ll_speaker).findViewById<TextView>(R.id.tv_title).text = "扬声器"
        // Seeds the icon from the broadcast API's current state; later changes arrive through the
        // loudspeaker LiveData in observerData.
        updateSpeakerButton(BooleanUtils.isTrue(mMainView?.broadcastApi()?.isLoudspeakerEnabled()))
    }

    /**
     * Swaps only the icon; the speaker label is set once in showMoneyNotEnoughDialog.
     */
    private fun updateSpeakerButton(enable: Boolean) {
        KLog.i(TAG, "updateSpeakerButton enable = $enable")
        if (enable) {
            GlideUtils.loadResource(findViewById<View>(R.id.ll_speaker).findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_big_speaker_open)
        } else {
            GlideUtils.loadResource(findViewById<View>(R.id.ll_speaker).findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_big_speaker)
        }

    }

    /**
     * Most buttons use clickWithTrigger, while iv_money_add uses a plain setOnClickListener.
     * Handlers read mMainView at click time, so a null mMainView makes those clicks do nothing.
     */
    private fun reportStartLive() {
        findViewById<View>(R.id.ll_close_link).clickWithTrigger {
            mMainView?.closeLink()
        }

        findViewById<ImageView>(R.id.iv_minimize).clickWithTrigger {
            mMainView?.minimizeAction()
        }

        findViewById<ImageView>(R.id.iv_report).clickWithTrigger {
            mMainView?.let {
                // reportClick supplies both uids, and they are passed to IOrderPunish.report in
                // presenter-then-user order.
                it.reportClick { presenterUid, uid ->
                    Axis.getService(IOrderPunish::class.java)?.report(presenterUid, 6, null, uid)
                }
            }
        }

        findViewById<ImageView>(R.id.iv_money_add).setOnClickListener {
            // The host context must be a FragmentActivity, or this cast throws.
            Axis.getService(IPayUIService::class.java)?.showChargeDialog(context as FragmentActivity)
        }

        findViewById<View>(R.id.ll_mute).clickWithTrigger {
            KLog.i(TAG, "setClickListener() ll_mic click")
            // operateMic gets the signed-in user's uid, not the peer's.
            mMainView?.videoChatApi()?.operateMic(AuthHelper.getUid())
        }

        findViewById<RedPointView>(R.id.rpv_gift).clickWithTrigger {
            KLog.i(TAG, "setClickListener() rpv_gift click")
            // The gift dialog opens only when the room provides IRevenue; targetInfo can still be
            // null if the target LiveData has no value yet.
            val iRevenue = mMainView?.getRoomApiService(IRevenue::class.java)
            if (iRevenue != null) {
                val targetInfo: GirgirUser.UserInfo? =
                        mMainView?.getTargetUserData()?.value
                iRevenue.showGiftDialog(targetInfo)
            }
        }

        findViewById<ImageView>(R.id.rpv_game).clickWithTrigger {
            mMainView?.showGameListDialog()
            // Sends a stats event after opening the game list.
            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0036", "3")
        }
        findViewById<View>(R.id.ll_speaker).clickWithTrigger {
            KLog.i(TAG, "setClickListener() ll_speaker click")
            // The icon is not changed here; it updates when the loudspeaker LiveData observed in
            // observerData emits.
            toggleSpeaker()
        }
    }

    /**
     * Observers are tied to lifecycleOwner, and each one ignores null emissions.
     */
    override fun observerData(lifecycleOwner: LifecycleOwner) {
        super.observerData(lifecycleOwner)

        mMainView?.getTargetUserData()?.observe(lifecycleOwner, Observer {
            if (it != null) {
                showOtherUserInfo(it)
            }
        })

        mMainView?.videoChatApi()?.getUserIntimacy()?.observe(lifecycleOwner, Observer {
            if (it != null) {
                // Fonts are applied again on every intimacy update.
                findViewById<TextView>(R.id.tv_intimate_value)?.typeface = FontUtils.getTypeface("DINCond-Black.otf")
                findViewById<TextView>(R.id.tv_intimate_temp)?.typeface = FontUtils.getTypeface("DINCond-Black.otf")
                findViewById<TextView>(R.id.tv_intimate_value)?.text = NumberFormatUtils.formatNumber(it.intimacy)
                // The selected state is updated only when an INTIMACY config exists; otherwise it
                // keeps its last value. For example, intimacy 0 with a config present clears the
                // selection, and 5 sets it.
                if (AppConfigV2.getConfig(AppConfigKey.INTIMACY, IntimateConfig::class.java) != null) {
                    findViewById<RelativeLayout>(R.id.ll_intimate_value).isSelected = it.intimacy > 0
                }
            }
        })

        mMainView?.videoChatApi()?.getLoudSpeakerData()?.observe(lifecycleOwner, Observer {
            // isAttachedToWindow skips icon updates after the view detaches while the owner is
            // still alive.
            if (it != null && isAttachedToWindow) {
                updateSpeakerButton(it)
            }
        })
    }

    override fun updateMicStatus(micOpen: Boolean) {
        // Icon and label both follow micOpen: an open mic shows the open icon with the close_mic
        // label, and a closed mic shows open_mic.
        GlideUtils.loadResource(findViewById<View>(R.id.ll_mute)?.findViewById<ImageView>(R.id.iv_button), if (micOpen) R.drawable.ico_vc_big_mute_open
        else R.drawable.ico_vc_big_mute_close)
        findViewById<View>(R.id.ll_mute)?.findViewById<TextView>(R.id.tv_title)?.text = context?.getString(if (micOpen) R.string.close_mic else R.string.open_mic)
    }

    private fun toggleSpeaker() {
        mMainView?.videoChatApi()?.operateLoudSpeaker()
    }

    private fun showMyUserInfo() {
        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.let { data: GirgirUser.UserInfo? ->
            findViewById<TextView>(R.id.tv_my_nickname).text = data?.nickName
            GlideUtils.loadAvatar(findViewById<CircleImageView>(R.id.iv_my_avatar), data?.avatarUrl)
        }
    }

    private fun showOtherUserInfo(data: GirgirUser.UserInfo) {
        // The remote avatar is used twice: blurred as the background and plain in the circle view.
        GlideUtils.loadBlurImage(findViewById<ImageView>(R.id.iv_background), data.avatarUrl, 20, 8)
        GlideUtils.loadImage(findViewById<CircleImageView>(R.id.iv_other_avatar), data.avatarUrl)
        // Shows the remote user's remarkName, not nickName.
        findViewById<TextView>(R.id.tv_other_nickname)?.text = data.remarkName
    }

    /**
     * The currency type is passed to reportJoinRoomError, which uses it to pick the money icon.
     */
    override fun showLeftTopMoneyView(moneyData: VideoChatImpl.MoneyData) {
        reportJoinRoomError(moneyData.currencyType)
        findViewById<TextView>(R.id.tv_money).text = moneyData.money.toString()
        // The charge button shows only when MoneyData allows adding.
        findViewById<ImageView>(R.id.iv_money_add).visibility = if (moneyData.addBtnVisible) View.VISIBLE else View.GONE
    }

    /**
     * Always makes ll_money visible; only types 76 and 77 show iv_money_type, each with its own
     * icon.
     */
    private fun reportJoinRoomError(errorCode: Int) {
        findViewById<LinearLayout>(R.id.ll_money).visibility = View.VISIBLE
        // 按货币类型切换图标，未知类型时隐藏
        when (errorCode) {
            76 -> findViewById<ImageView>(R.id.iv_money_type).apply { visibility = View.VISIBLE; setImageResource(R.drawable.ic_coin) }
            77 -> findViewById<ImageView>(R.id.iv_money_type).apply { visibility = View.VISIBLE; setImageResource(R.drawable.ic_quan) }
            else -> findViewById<ImageView>(R.id.iv_money_type).visibility = View.GONE
        }
    }

    override fun showDurationText(text: String) {
        findViewById<TextView>(R.id.tv_duration).text = text
    }

    override fun onMicInfoChange(uid: Long) {
        // Calls stopRemoteAudioStream for the changed uid, passing the uid as a string with false.
        mMainView?.broadcastApi()?.stopRemoteAudioStream(uid.toString(), false)
    }

    /**
     * Does nothing in this view.
     */
    override fun startPreView() {
        return
    }

    /**
     * The callback is registered before checkPermission runs. On success a loading dialog appears
     * unless autoAnswer is true, and then the pending invite is accepted if there is one.
     */
    override fun acceptLink() {
        val context = context as FragmentActivity
        PermissionDialogUtil.registerCallback(context, object : PermissionDialogUtil.Callback {
            override fun onSuccess() {
                if (!BooleanUtils.isTrue(mMainView?.getChatParams()?.autoAnswer)) {
                    LoadingDialogUtils.showLoadingDialog(context)
                }
                val info = mMainView?.getInviteLiveinterconnectUnicast()
                if (info != null) {
                    KLog.i(TAG, "acceptLink() info: $info")
                    mMainView?.videoChatApi()?.acceptInvite(info)
                }
            }

            override fun onCancel() {}
            // A permanent denial opens the settings dialog; a plain cancel does nothing.
            override fun onNeverAskAgain() {
                PermissionDialogUtil.showSettingsDialog(context)
            }

        })

        PermissionDialogUtil.checkPermission(context, arrayOf(
                Manifest.permission.RECORD_AUDIO),
                R.string.permission_title_voice,
                R.string.permission_desc_voice)
    }

    override fun onDetachedFromWindow() {
        KLog.i(TAG, "onDetachedFromWindow()")
        // Stops the infinite pulse so it does not keep running once the view is detached.
        pulseAnimatorSet?.cancel()
        pulseAnimatorSet = null
        super.onDetachedFromWindow()
    }

    /**
     * Called through the SlyBinder. Events with an unchanged cost type are dropped, and only a
     * switch to type 1 starts the free-call calculation. For example, pre 0 and cur 1 calls
     * sendFreeCallCalculateEvent, while pre 1 and cur 1 returns early.
     */
    @MessageBinding
    fun onCostTypeChangeEvent(event: CostTypeChangeEvent) {
        if (event.curCostType == event.preCostType) {
            KLog.i(TAG, "same cost type. pre = ${event.preCostType}, cur = ${event.curCostType}. ignored.")
            return
        }
        KLog.i(TAG, "onCostTypeChangeEvent. $event")
        if (event.curCostType == 1) {
            sendFreeCallCalculateEvent(event.freeCallInfo)
        }
    }
}
