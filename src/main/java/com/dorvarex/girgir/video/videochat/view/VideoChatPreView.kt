/*
 * Drives the pre-connection screen of a one-to-one video or voice call, for both the calling side
 * and the called side. When the view is set up, initView lays out the hang-up, camera, accept and
 * minimize buttons, the calling text and the earn-money banner, chosen from the flags in
 * VideoChatManager's chatParams. observerData then ties three LiveData sources from mMainView's
 * video chat API to handlers: the other party's profile, the local preview on/off flag and the
 * camera on/off flag. Each handler does nothing unless the view is attached and mMainView reports
 * the preview as visible, so late emissions after the screen is left are dropped.
 */
package com.dorvarex.girgir.video.videochat.view

import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.CallRingPlayer
import com.dorvarex.girgir.framework.util.LayoutUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.util.dp
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.invisible
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.setClickListener
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.abs.ChatPreView
import com.dorvarex.girgir.video.videochat.abs.inviteLiveinterconnectUnicast
import com.dorvarex.girgir.video.videochat.abs.isPreViewVisible
import com.dorvarex.girgir.video.videochat.i.getStartPreviewData
import com.dorvarex.girgir.video.videochat.i.isCameraOpen
import com.dorvarex.girgir.video.videochat.i.isVideoMediaType
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.video.videochat.util.PayPhoneExtendParser
import com.jxenternet.honeylove.R
import com.opensource.svgaplayer.SVGAImageView

import kotlinx.android.synthetic.main.video_chat_pre_view.view.*

import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.utils.DimensUtils

class VideoChatPreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChatPreView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "VideoChatPreView"
    }

    /**
     * Registers the observers with the given owner, so they stop when that lifecycle ends. It also
     * starts the fetch of the other party's profile, whose result arrives through the first
     * observer.
     */
    override fun observerData(owner:LifecycleOwner) {
        super.observerData(owner)
        mMainView?.getTargetUserData()?.observe(owner, Observer<GirgirUser.UserInfo> { handleChange(it) })
        //获取对方的个人资料
        getTargetUserInfo()
        mMainView?.videoChatApi()?.getStartPreviewData()?.observe(owner, Observer<Boolean> {handlePreviewChange(it)})
        mMainView?.videoChatApi()?.isCameraOpen()?.observe(owner, Observer<Boolean> {handleCameraOpen(it)})
    }

    private fun handleChange(userInfo: GirgirUser.UserInfo?) {
        // A uid of 0 is treated as an empty profile and never drawn.
        if (userInfo != null && userInfo.uid != 0L && isAttachedToWindow && isTrue(mMainView?.isPreViewVisible)) {
            showUserInfo(userInfo)
        }
    }

    private fun handlePreviewChange(preView:Boolean) {
        if (isAttachedToWindow && isTrue(mMainView?.isPreViewVisible)) {
            KLog.i(TAG,"getStartPreviewData() observe preView: $preView")
            // True shows the small local preview and hides the camera-off placeholder. False stops
            // the preview, empties the container so no stale video surface stays behind, and shows
            // the placeholder again.
            if (preView) {
                show(fl_small)
                startPreView()
                gone(ll_close_camera_me)
            } else {
                mMainView?.broadcastApi()?.stopPreview()
                fl_small?.removeAllViews()
                invisible(fl_small)
                show(ll_close_camera_me)
            }
        }
    }

    /**
     * A null camera state, for example before any value is posted, leaves the button as it is.
     */
    private fun handleCameraOpen(cameraOpen:Boolean?) {
        if( cameraOpen == null || !isAttachedToWindow || !isTrue(mMainView?.isPreViewVisible)) {
            return
        }
        KLog.i(TAG,"isCameraOpen: $cameraOpen")
        updateCameraButton(cameraOpen)
    }

    private fun updateCameraButton(isCameraOpen:Boolean) {
        // The label names the action a tap will take, not the current state: an open camera shows
        // "turn off camera" and a closed one shows "turn on camera".
        if( isCameraOpen ) {
            ll_camera.run {
                GlideUtils.loadResource(findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_big_camera)
                findViewById<TextView>(R.id.tv_title).text = "关闭摄像头"
            }
        } else {
            ll_camera.run {
                GlideUtils.loadResource(findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_big_camera_close)
                findViewById<TextView>(R.id.tv_title).text = "开启摄像头"
            }
        }
    }

    /**
     * setClickListeners must run before autoAnswerIfNeeded, because auto-answer works by clicking
     * the accept button and relies on its listener already being set. In live room mode the
     * earn-money banner and auto-answer are both skipped.
     */
    override fun initView() {

        initCallButtons()

        initMinimizeButton()

        initStatusBarPadding()

        initAcceptView()

        setClickListeners()

        if(!ServiceHub.instance().isLiveRoomMode()){
            initMakeMoneyView()

            autoAnswerIfNeeded()
        }

        updateCallingText()

        playRingtone()

        showMoneyNotEnoughDialog()
    }

    override fun getLayoutId() = R.layout.video_chat_pre_view

    private fun initCallButtons() {
        ll_close.let {
            GlideUtils.loadResource(it.findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_refuse)
            it.findViewById<TextView>(R.id.tv_title).text = "挂断"
        }

        // If the camera LiveData has no value yet, the let block is skipped and the camera button
        // keeps its layout defaults.
        mMainView?.videoChatApi()?.isCameraOpen()?.value?.let {
            if (it == null) {
                ll_camera.let { view ->
                    GlideUtils.loadResource(view.findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_big_camera)
                    view.findViewById<TextView>(R.id.tv_title).text = "关闭摄像头"
                }
            } else {
                updateCameraButton(it)
            }
        }
        ll_accept.let {
            GlideUtils.loadResource(it.findViewById<SVGAImageView>(R.id.svga_view), R.drawable.ico_vc_accept)
            it.findViewById<TextView>(R.id.tv_text).text = "接听"
        }
    }

    private fun showMoneyNotEnoughDialog() {
        // Runs only when chatParams exists and playType is 1. The tips view is shown only to the
        // called side, and both sides then go on to the face-mask setup.
        VideoChatManager.instance().chatParams?.run {
            if (playType == 1) {
                if (!isCall) {
                    pre_chat_video_tips.visibility = View.VISIBLE
                }
                ensurePreViewStarted()
            }
        }
    }

    private fun ensurePreViewStarted() {
        val playType = VideoChatManager.instance().chatParams?.playType
        // The mask view is hidden first. When playType is 1 its animation is then started on the
        // hidden view.
        chat_pre_face_mask_view.visibility = View.GONE
        if (playType == 1) {
            chat_pre_face_mask_view.startAni()
        }
    }

    /**
     * No ringtone is played here. The current user's avatar is loaded blurred into the background
     * of the local camera-off placeholder.
     */
    private fun playRingtone() {
        val iv_close_camera_bg = ll_close_camera_me.findViewById<ImageView>(R.id.iv_close_camera_bg)
        val userService = Axis.getService(IUserService::class.java)
        userService?.getCurrentUserInfo()?.avatarUrl.let {
            GlideUtils.loadBlur(iv_close_camera_bg, it, 10, 8)
        }
    }

    private fun setClickListeners() {
        ll_close.setClickListener {
            // Both buttons check the active network first. With no connection, or one that is not
            // connecting, only a toast is shown and the invite is left untouched.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo == null || !netInfo.isConnectedOrConnecting) {
                ToastUtils.show(ResourceUtils.getString(R.string.video_chat_network_error))
                return@setClickListener
            }
            Axis.getService(IMediaService::class.java)?.stopAudioPlay(context as VideoChatActivity)
            // The caller withdraws its own invite. The callee instead stops its local preview
            // (outside live room mode), refuses the invite with the inviter's info, and sends a
            // type-2 one-to-one message carrying the refusal text.
            if (VideoChatManager.instance().chatParams.isCall) {
                KLog.i(TAG, "ll_close 拨打方挂断，调用cancelInvite")
                mMainView?.videoChatApi()?.cancelInvite()
            } else {
                if (!ServiceHub.instance().isLiveRoomMode()) {
                    KLog.i(TAG, "关闭摄像头预览")
                    mMainView?.broadcastApi()?.stopPreview()
                }
                mMainView?.inviteLiveinterconnectUnicast?.run {
                    mMainView?.videoChatApi()?.refuseInvite(inviteUserInfo)
                    mMainView?.videoChatApi()?.send1v1Message(
                        2,
                        ResourceUtils.getString(R.string.video_chat_refuse))
                }
                KLog.i(TAG, "ll_close 接听方拒接")
                ll_accept.findViewById<SVGAImageView>(R.id.svga_view).pauseAnimation()
            }
        }
        ll_accept.setClickListener {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo == null || !netInfo.isConnectedOrConnecting) {
                ToastUtils.show(ResourceUtils.getString(R.string.video_chat_network_error))
                return@setClickListener
            }
            KLog.i(TAG, "ll_accept 拨打方接听")
            CallRingPlayer.stop()
            Axis.getService(IMediaService::class.java)?.stopAudioPlay(context as VideoChatActivity)

            // Stops the ring and any audio playback before the accept data is set, so the ringtone
            // does not keep playing into the call.
            mMainView?.videoChatApi()?.setAudienceAcceptData()
            ll_accept.findViewById<SVGAImageView>(R.id.svga_view).pauseAnimation()
        }
        iv_minimize.setClickListener {
            KLog.i(TAG, "iv_minimize 最小化")
            mMainView?.minimizeAction()
        }

        ll_camera.setClickListener {
            KLog.i(TAG, "ll_camera 开关摄像头")
            // Toggles the camera for the current user's uid. The button label is not changed here;
            // it follows whatever the camera LiveData later emits.
            mMainView?.videoChatApi()?.operateCamera(AuthHelper.getUid())
        }
    }

    /**
     * 更新当前视频/语音
     *
     */
    private fun updateCallingText() {
        // The caller always sees the check-calling text. For the callee, a null media type fails
        // isTrue and so shows the audio text.
        val ischeck = VideoChatManager.instance().chatParams.isCall
        if (ischeck) {
            findViewById<TextView>(R.id.tv_calling)?.run { text = context?.getString(R.string.video_chat_check_calling) }
        } else {
            val isVideo = mMainView?.videoChatApi()?.isVideoMediaType()
            if (isTrue(isVideo)) {
                findViewById<TextView>(R.id.tv_calling)?.run { text = context?.getString(R.string.video_chat_video_calling_text) }
            } else {
                findViewById<TextView>(R.id.tv_calling)?.run { text = context?.getString(R.string.video_chat_audio_calling) }
            }
        }
    }

    private fun initMinimizeButton() {
        // Shown to the callee, or to anyone in live room mode. Otherwise the button keeps the
        // visibility set in the layout.
        if (!VideoChatManager.instance().chatParams.isCall || ServiceHub.instance().isLiveRoomMode()) {
            show(iv_minimize)
        }
    }

    private fun initStatusBarPadding() {
        // Pushes the content below the status bar by padding the base line view by its height.
        LayoutUtils.setPaddingTop(view_base_line, DimensUtils.getStatusBarHeight(context))
    }

    private fun autoAnswerIfNeeded() {
        val chatParams = VideoChatManager.instance().chatParams
        // Only the called side auto-answers. The accept click goes through the same network check
        // as a manual tap.
        if (!chatParams.isCall && chatParams.autoAnswer) {
            ll_accept?.run { performClick() }
        }
    }

    private fun initMakeMoneyView() {
        // Starts invisible and becomes visible only for the callee whose parsed extend names a
        // different payer. For example, payerUid 100 with own uid 200 shows the banner, while
        // payerUid 200 keeps it hidden.
        ll_make_money.visibility = View.INVISIBLE
        if (!VideoChatManager.instance().chatParams.isCall) {
            val extend = mMainView?.inviteLiveinterconnectUnicast?.extend
            if (extend == null) {
                ll_make_money.visibility = View.INVISIBLE
            } else {
                val value = PayPhoneExtendParser.parse(extend)
                KLog.i(TAG, "mIsAudienceAcceptData() payerUid: ${value.payerUid}, myUid: ${AuthHelper.getUid()}")
                if (value.payerUid != AuthHelper.getUid()) {
                    ll_make_money.visibility = View.VISIBLE
                    tv_make_money?.apply {
                        text = ResourceUtils.getString(R.string.video_chat_make_money_invite)
                    }
                }
            }
        }
    }

    private fun initAcceptView() {
        // The caller cannot accept its own call, so the accept button is removed from the layout
        // for that side.
        if (VideoChatManager.instance().chatParams.isCall) {
            ll_accept.visibility = View.GONE
        } else {
            setAcceptSVGAImage(ll_accept.findViewById<SVGAImageView>(R.id.svga_view))
            ll_accept.visibility = View.VISIBLE
        }
    }

    private fun showUserInfo(userInfo: GirgirUser.UserInfo) {
        // The avatar is drawn at 80dp by 80dp with 8dp rounded corners, over a blurred copy used
        // as the background. The shown name is the remark name.
        GlideUtils.loadBlur(iv_background, userInfo.avatarUrl, 20, 8)
        GlideUtils.loadRounded(iv_avatar, userInfo.avatarUrl, dp(80), dp(80), dp(8))
        tv_nickname?.text = userInfo.remarkName
    }

    override fun onDetachedFromWindow() {
        // Stops the accept animation and drops every child view before the framework detach runs.
        ll_accept.findViewById<SVGAImageView>(R.id.svga_view)?.stopAnimation()
        removeAllViews()
        super.onDetachedFromWindow()
    }

    /**
     * 开启本地预览
     */
    override fun startPreView() {
        // let is inline, so this return leaves startPreView itself. A false or still-null camera
        // state means no preview is started.
        mMainView?.videoChatApi()?.isCameraOpen()?.value.let {
            if (!isTrue(it)) {
                KLog.i(TAG, "startPreView isCameraOpen false")
                return
            }
        }
        KLog.i(TAG, "startPreView")
        mMainView?.broadcastApi()?.startPreview(fl_small)
        // Asks for the preview surface to sit on top, so the small local window shows above the
        // full-screen content.
        mMainView?.broadcastApi()?.setPreviewZOrderOnTop(true)
    }

    override fun setupMediaTypeChangedByPreView() {
        ServiceHub.instance().getService(ILink::class.java)?.let {
            val api = mMainView?.videoChatApi()
            // A camera that is not explicitly true, including a null state, selects media type 1,
            // which the log labels audio-only. Only an open camera selects 0, which the log labels
            // AV. Nothing happens if the ILink service is unavailable.
            if (api?.isCameraOpen()?.value == true) {
                KLog.i(TAG, "setupMediaTypeChangedByPreView AV")
                it.changeLiveMediaType(0)
            } else {
                KLog.i(TAG, "setupMediaTypeChangedByPreView MT_AUD")
                it.changeLiveMediaType(1)
            }
        }
    }


}
