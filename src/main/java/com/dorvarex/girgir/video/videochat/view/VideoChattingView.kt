/*
 * Video call screen built on ChattingView: it puts the local camera preview in one of two frames,
 * fl_big and fl_small, and the remote user's video in the other, and swaps them when
 * isSmallPreview flips. observerData subscribes to LiveData from the main view's videoChatApi.
 * Each observer drops updates after detach, then re-runs the shared helpers that set avatars,
 * camera-off placeholders and container layout. initOnAttach wires the buttons and, for playType
 * 1, creates a FaceMaskManager, which onCostTypeChangeEvent, onBalanceNotEnough and
 * onDetachedFromWindow later drive. refreshVideoContainers is the common last step: it places the
 * remote video opposite the preview and fixes the surface z-order.
 */
package com.dorvarex.girgir.video.videochat.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.beautypreview.BeautyPreviewFragment
import com.dorvarex.girgir.blinddate.CostTypeChangeEvent
import com.dorvarex.girgir.framework.util.TypefaceUtils as FontUtils
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.LayoutUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.widget.ClickHelper as ClickUtils
import com.dorvarex.girgir.framework.widget.RadiusFrameLayout
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper as DialogUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.video.LivePermissionUtils
import com.dorvarex.girgir.video.videochat.abs.ChattingView
import com.dorvarex.girgir.video.videochat.i.getCacheCostTypeChangeEvent
import com.dorvarex.girgir.video.videochat.i.isCameraOpen
import com.dorvarex.girgir.video.videochat.i.isSmallPreview
import com.dorvarex.girgir.video.videochat.i.isTargetUserCameraOpen
import com.dorvarex.girgir.video.videochat.impl.VideoChatImpl
import com.dorvarex.girgir.video.videochat.manager.FaceMaskManager
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.jxenternet.honeylove.R
import com.yy.simpleui.common.RedPointView
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.link_mic.ILinkMicApi
import tv.athena.live.utils.DimensUtils

/**
 * <p> 视频通话视图
 */
class VideoChattingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ChattingView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "VideoChattingView"
    }

    /**
     * Assigned only in reportStartLive, when playType is 1. Every other use goes through ?. and
     * does nothing while it is null.
     */
    private var mFaceMaskManager: FaceMaskManager? = null



    override fun getLayoutId(): Int {
        return 2131427823
    }

    /**
     * 递归设置容器内 SurfaceView 的 setZOrderOnTop() 与 setZOrderMediaOverlay()。
     */
    private fun setSurfaceOnTop(group: ViewGroup, top: Boolean) {
        for (i in 0..group.childCount) {
            val childItem: View? = group.getChildAt(i)

            childItem?.apply {
                // Both z-order calls get the same flag. With true the frame's surfaces draw above
                // the window; with false they stay beneath it.
                if (this is ViewGroup) {
                    setSurfaceOnTop(this, top)
                } else if (this is SurfaceView) {
                    setZOrderOnTop(top)
                    setZOrderMediaOverlay(top)
                }
            }
        }
    }

    override fun observerData(lifecycleOwner: LifecycleOwner) {
        super.observerData(lifecycleOwner)
        // A true value starts the local preview. False or null stops it.
        mMainView?.videoChatApi()?.startPreviewData?.observe(lifecycleOwner, Observer  {
            // After onDetachedFromWindow has removed all children, the chained findViewById
            // lookups in the helpers would return null and throw, so updates after detach are
            // dropped.
            if (!isAttachedToWindow) {
                return@Observer
            }
            KLog.i(TAG, "getStartPreviewData() observe chattingView: ${it}")
            when (it) {
                true -> {
                    startPreView()
                }

                else -> {
                    stopPreview()
                }
            }
        })

        // Any change to the target user reloads both placeholder avatars, because the target
        // avatar's slot depends on the current preview size.
        mMainView?.getTargetUserData()?.observe(lifecycleOwner, Observer {
            if (!isAttachedToWindow) {
                return@Observer
            }
            showRechargeDialog()
        })

        // Null values are skipped by let. The camera button's icon and title show the action that
        // flips the current state, and the placeholders are then updated.
        mMainView?.videoChatApi()?.isCameraOpen()?.observe(lifecycleOwner, Observer {
            it?.let {
                if (!isAttachedToWindow) {
                    return@Observer
                }
                KLog.i(TAG, "isCameraOpen observe: $it")
                if (it) {
                    GlideUtils.loadImage(findViewById<View>(R.id.ll_close_camera).findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_big_camera)
                    findViewById<View>(R.id.ll_close_camera).findViewById<TextView>(R.id.tv_title).text = "关闭摄像头"
                } else {
                    GlideUtils.loadImage(findViewById<View>(R.id.ll_close_camera).findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_big_camera_close)
                    findViewById<View>(R.id.ll_close_camera).findViewById<TextView>(R.id.tv_title).text = "开启摄像头"
                }
               showMoneyNotEnoughDialog()
            }
        })

        // Only the placeholders are updated here. A null value counts as camera closed in
        // showMoneyNotEnoughDialog.
        mMainView?.videoChatApi()?.isTargetUserCameraOpen()?.observe(lifecycleOwner, Observer {
            if (!isAttachedToWindow) {
                return@Observer
            }
            KLog.i(TAG, "isTargetUserOpenCamera : $it")
            showMoneyNotEnoughDialog()
        })

        // Updates after detach and null values are ignored. Containers
        // are swapped first, then placeholders and avatars are redone for the new slot sizes.
        mMainView?.videoChatApi()?.isSmallPreview()?.observe(lifecycleOwner, Observer {
            if (!isAttachedToWindow || it == null) {
                return@Observer
            }
            KLog.i(TAG, "isSmallPreview : $it")
            changeVideoArea(it)
            showMoneyNotEnoughDialog()
            showRechargeDialog()
        })


        // Runs once after subscribing, so the remote video is placed in a frame even before any
        // observer fires.
        refreshVideoContainers()
    }


    /**
     * 按大小画面加载摄像头关闭时的头像背景
     */
    private fun showRechargeDialog() {
        // A null isSmallPreview counts as false. Example: with true, the big placeholder gets the
        // target's avatar and the small one gets the current user's avatar; with false or null the
        // two are swapped.
        if (mMainView?.videoChatApi()?.isSmallPreview()?.value == true) {
            GlideUtils.loadRoundImage(findViewById<View>(R.id.ll_camera_close_big).findViewById<ImageView>(R.id.iv_close_camera_bg), mMainView?.getTargetUserData()?.value?.avatarUrl, 20, 8)
            GlideUtils.loadRoundImage(findViewById<View>(R.id.ll_camera_close_small).findViewById<ImageView>(R.id.iv_close_camera_bg), Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl, 10, 8)
        } else {
            GlideUtils.loadRoundImage(findViewById<View>(R.id.ll_camera_close_big).findViewById<ImageView>(R.id.iv_close_camera_bg), Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl, 20, 8)
            GlideUtils.loadRoundImage(findViewById<View>(R.id.ll_camera_close_small).findViewById<ImageView>(R.id.iv_close_camera_bg), mMainView?.getTargetUserData()?.value?.avatarUrl, 10, 8)
        }
    }


    /**
     * 按自己和对方的摄像头状态更新摄像头关闭占位视图的显示
     */
    private fun showMoneyNotEnoughDialog() {

        // The slot holding the local preview follows the own camera state, and the other slot
        // follows the target's camera. Example: small preview true, own camera true and target
        // camera null gives small INVISIBLE and big VISIBLE. INVISIBLE keeps the view's layout
        // space.
        if (mMainView?.videoChatApi()?.isSmallPreview()?.value == true) {
            KLog.i(TAG, "updateCameraCloseChange selfSmall:${mMainView?.videoChatApi()?.isCameraOpen()?.value}  isTargetUserCameraOpen:${mMainView?.videoChatApi()?.isTargetUserCameraOpen()?.value}")
            findViewById<View>(R.id.ll_camera_close_small).visibility = if (mMainView?.videoChatApi()?.isCameraOpen()?.value == true) View.INVISIBLE else View.VISIBLE
            findViewById<View>(R.id.ll_camera_close_big).visibility = if (mMainView?.videoChatApi()?.isTargetUserCameraOpen()?.value != true) View.VISIBLE else View.INVISIBLE
        } else {
            KLog.i(TAG, "updateCameraCloseChange selfBig:${mMainView?.videoChatApi()?.isCameraOpen()?.value}  isTargetUserCameraOpen:${mMainView?.videoChatApi()?.isTargetUserCameraOpen()?.value}")
            findViewById<View>(R.id.ll_camera_close_big).visibility = if (mMainView?.videoChatApi()?.isCameraOpen()?.value == true) View.INVISIBLE else View.VISIBLE
            findViewById<View>(R.id.ll_camera_close_small).visibility = if (mMainView?.videoChatApi()?.isTargetUserCameraOpen()?.value != true) View.VISIBLE else View.INVISIBLE
        }
    }


    override fun onBalanceNotEnough() {
        // The face mask is disabled only after the base handling, and only if a manager was
        // created.
        super.onBalanceNotEnough()
        mFaceMaskManager?.setEnabled(false)
    }


    override fun acceptLink() {
        // The context must be a FragmentActivity, or this cast throws.
        val activity = context as FragmentActivity
            // Permissions are chained: RECORD_AUDIO is requested only after CAMERA succeeds, and
            // the invite is accepted only when both are granted. Each callback is registered
            // before its checkPermission call so it is in place when the result comes.
            PermissionDialogUtil.registerCallback(activity, object : PermissionDialogUtil.Callback {
                override fun onSuccess() {
                    KLog.i(TAG, "camera permission granted.")
                    // 申请权限2 RECORD_AUDIO
                    PermissionDialogUtil.registerCallback(activity, object : PermissionDialogUtil.Callback {
                        override fun onSuccess() {
                            val chatParams = mMainView?.getChatParams()
                            // The dialog is skipped only when BooleanUtils.isTrue reports
                            // autoAnswer. The accept step below runs either way.
                            if (!BooleanUtils.isTrue(chatParams?.autoAnswer)) {
                                DialogUtils.showDialog(context)
                            }

                            mMainView?.let {
                                val info = it.getInviteLiveinterconnectUnicast()
                                // Without a pending invite nothing is accepted, even though both
                                // permissions were granted.
                                if (info != null) {
                                    KLog.i(TAG, "acceptLink() info: $info")
                                    it.videoChatApi()?.acceptInvite(info)
                                }
                            }
                        }

                        override fun onNeverAskAgain() {
                            KLog.i(TAG, "RECORD_AUDIO onNeverAskAgain")
                            // Cancelling either request does nothing. Never-ask-again on either
                            // one opens the settings dialog.
                            PermissionDialogUtil.showSettingsDialog(activity)
                        }

                        override fun onCancel() {
                        }
                    })
                    PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 2131690941, 2131690940)
                }

                override fun onNeverAskAgain() {
                    KLog.i(TAG, "camera permission denied. onNeverAskAgain")
                    PermissionDialogUtil.showSettingsDialog(context as Activity)
                }

                override fun onCancel() {

                }
            })
        PermissionDialogUtil.checkPermission(context as FragmentActivity, arrayOf(Manifest.permission.CAMERA), 2131689607, 2131689605)
    }


    override fun initOnAttach() {
        super.initOnAttach()

        // When a chat is already running, the preview is restarted in place. Otherwise only the
        // front or back camera choice is applied, ahead of any preview.
        if (ServiceHub.getInstance().isVideoChatting()) {
            startPreView()

            //初始化时，设置对方麦克风状态
            onMicInfoChange(VideoChatManager.getInstance().chatParams.targetUid)
        } else {
            //前置摄像头状态尽早的设置
            mMainView?.broadcastApi()?.switchFrontCamera(VideoChatManager.getInstance().chatParams.mFrontCamera)
        }

        ClickUtils.onCommClick(findViewById<View>(R.id.ll_close_camera)) {
            // Acts on the current user's own uid. The label is refreshed by the isCameraOpen
            // observer, not here.
            mMainView?.videoChatApi()?.operateCamera(AuthHelper.getUid())
        }

        ClickUtils.onCommClick(findViewById<View>(R.id.ll_close_link)) {
            mMainView?.closeLink()
        }
        ClickUtils.onCommClick(findViewById<ImageView>(R.id.iv_minimize)) {
            mMainView?.minimizeAction()
        }

        ClickUtils.onCommClick(findViewById<ImageView>(R.id.iv_report)) {
            // reportClick hands back the order sid and target uid, which are passed straight to
            // reportPunish.
            mMainView?.reportClick { orderSid, targetUid ->
                Axis.getService(IOrderPunish::class.java)?.reportPunish(orderSid, 7, null, targetUid)
            }
        }

        ClickUtils.onCommClick(findViewById<View>(R.id.ll_mute)) {
            mMainView?.videoChatApi()?.operateMic(AuthHelper.getUid())
        }
        findViewById<View>(R.id.iv_money_add).setOnClickListener {
            val payUIService = Axis.getService(IPayUIService::class.java)
            payUIService?.showChargeDialog(context as FragmentActivity)
        }
        ClickUtils.onCommClick(findViewById<TextView>(R.id.switch_camera_btn)) {
            // The flag is flipped in the shared chatParams before switching, so a later
            // initOnAttach outside a chat reapplies the same camera.
            val front = VideoChatManager.getInstance().chatParams.mFrontCamera
            VideoChatManager.getInstance().chatParams.mFrontCamera = !front
            mMainView?.broadcastApi()?.switchFrontCamera(!front)
        }
        ClickUtils.onCommClick(findViewById<ImageView>(R.id.iv_video_game)) {
            mMainView?.showGameListDialog()
            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0036", "2")
        }
        //切换画面
        ClickUtils.onCommClick(findViewById<View>(R.id.ll_camera_close_small)) {
            var videoChatApi = mMainView?.videoChatApi()
            // A missing value counts as true, so the first tap sets small preview to false.
            val isSmallPreview = videoChatApi?.isSmallPreview()?.value ?: true
            videoChatApi?.setSmallPreview(!isSmallPreview)
        }
        //切换预览大小画面
        ClickUtils.onCommClick(findViewById<RadiusFrameLayout>(R.id.fl_small)) {
            val videoChatApi = mMainView?.videoChatApi()
            // Swapping is refused only when playType is 1 and the cached cost type is 2. Example:
            // playType 1 with type 1 swaps; playType 1 with type 2 shows a toast and keeps the
            // layout. A missing cost event is not 2, so it swaps.
            val flag = VideoChatManager.getInstance().chatParams?.playType == 1
            //costType : 2 是face mask
            val costType = videoChatApi?.getCacheCostTypeChangeEvent()?.currentType
            if (flag && costType == 2) {
                KLog.i(TAG, "face mask play type can not switch camera preview.")
                ToastUtils.showToast(2131689735)
                return@onCommClick
            }


            val isSmallPreview = videoChatApi?.isSmallPreview()?.value ?: true
            videoChatApi?.setSmallPreview(!isSmallPreview)
        }
        //设置美颜和贴纸
        ClickUtils.onCommClick(findViewById<TextView>(R.id.face_stickers_btn)) {
            // Two-button bottom sheet: the first opens the beauty panel. The second opens
            // stickers, but only for a logged-in user, and not when gender is 0 during per-minute
            // cost.
            CommonBottomDialog.Builder(context).addButton(context.getString(2131689569), ButtonItem.OnClickListener {
                Axis.getService(IVideoBeautyService::class.java)
                        ?.getBeautyApi()
                        ?.showBeautyFragment(context)

            }).addButton(context.getString(2131691353), ButtonItem.OnClickListener {
                if (!BooleanUtils.isLogin()){
                    ToastUtils.showToast(2131690645)
                    return@OnClickListener
                }
                val gender = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
                if (gender == 0 && VideoChatManager.getInstance().isPerMinuteCost()) {
                    ToastUtils.showToast(2131689734)
                    return@OnClickListener
                }
                KLog.i(TAG, "showStickerFragment")
                Axis.getService(IVideoBeautyService::class.java)
                        ?.getStickerApi()
                        ?.showStickerFragment(context)
                // The sticker panel and BeautyPreviewFragment are opened one after the other on
                // the same tap.
                BeautyPreviewFragment.open()
            }).build()
                    .show()
        }
        // Registers the selector that decides default stickers and handles picks. The context must
        // be a FragmentActivity.
        initStickerSelector()
        //礼物icon点击事件
        ClickUtils.onCommClick(findViewById<RedPointView>(R.id.rpv_gift)) {
            val revenueService = mMainView?.getRoomApiService(IRevenue::class.java)
            // The gift panel gets the current target user value, which may be null before the
            // target data arrives.
            revenueService?.showGift(mMainView?.getTargetUserData()?.value)
        }

        findViewById<TextView>(R.id.tv_duration).typeface = FontUtils.getTypeface("DINCond-Black.otf")
        findViewById<TextView>(R.id.tv_money).typeface = FontUtils.getTypeface("DINCond-Black.otf")

        // Sets the default icons and titles. A later isCameraOpen update replaces the camera
        // button's icon and title.
        initCloseButtonLabels()

        // Starting state only. showRechargeDialog reassigns both placeholders whenever the target
        // user or preview size changes.
        GlideUtils.loadRoundImage(findViewById<View>(R.id.ll_camera_close_small).findViewById<ImageView>(R.id.iv_close_camera_bg), Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl, 10, 8)

        // Runs last, after the listeners and labels are set up, so the face mask setup works on a
        // fully wired view.
        reportStartLive()
    }

    /**
     * 面具玩法时初始化面具管理及计费状态
     */
    private fun reportStartLive() {
        // Returns at once when chatParams is null. For any playType other than 1 it only stops an
        // existing face mask.
        val chatParams = VideoChatManager.getInstance().chatParams ?: return
        val interconnectType = chatParams.playType
        if (interconnectType != 1) {
            mFaceMaskManager?.stopFaceMask()
            return
        }
        // A new manager is created and attached on every call with playType 1. It first takes the
        // cost cached in ServiceHub's videoChat.
        mFaceMaskManager = FaceMaskManager()
        mFaceMaskManager!!.attachTo(this)
        val currCostCache = ServiceHub.getInstance().videoChat?.getCacheCostTypeChangeEvent()
        if (currCostCache != null) {
            //初始化界面设置
            mFaceMaskManager?.updateCostType(currCostCache.costValue, currCostCache.currentType)
        }
        val currCost = mMainView?.videoChatApi()?.getCacheCostTypeChangeEvent()
        // Not a call: a known cost type other than 2 stops the mask and unregisters callbacks,
        // while type 2 or no cached cost starts it. A call: the cover is shown and hidden again
        // only for a known type other than 2. Example: call with type 1 hides the cover; call with
        // type 2 keeps it.
        if (!chatParams.isCall()) {
            if (currCost != null && currCost.currentType != 2) {
                mFaceMaskManager?.stopFaceMask()
                VideoChatManager.getInstance().unregisterCallbacks()
            } else {
                mFaceMaskManager?.startFaceMask()
            }
        } else {
            findViewById<ImageView>(R.id.face_mask_cover)?.visibility = View.VISIBLE
            if (currCost != null && currCost.currentType != 2) {
                VideoChatManager.getInstance().unregisterCallbacks()
                findViewById<ImageView>(R.id.face_mask_cover)?.visibility = View.GONE
            }
        }
        findViewById<AppCompatTextView>(R.id.video_live_tips)?.let {
            // Opens the charge dialog with FaceMaskPayCallback, which reports failed payments.
            ClickUtils.onCommClick(it) {
                Axis.getService(IPayUIService::class.java)?.showChargeDialog(context as FragmentActivity, FaceMaskPayCallback())
            }
        }
    }

    private fun changeVideoArea(isSmallPreview: Boolean) {

        KLog.i(TAG, "changeVideoArea, isSmallPreview = $isSmallPreview.")
        // checkNotNull throws if the context is null. The new FrameLayout is never added to the
        // hierarchy.
        val newVideoPlaceholder = FrameLayout(checkNotNull(context))
        mMainView?.getRoomApiService(ILiveMidPlatform::class.java)?.let {
            val linkMicApi: ILinkMicApi? = it.linkMicApi
            val broadcastApi: IBroadcastComponentApi? = it.broadcastApi
            // The remote video is moved into the detached placeholder first. The sid and target
            // uid become empty strings when missing, so both frames are free before the local
            // preview takes one.
            linkMicApi?.switchVideoContainer(mMainView?.sid()?.toString()
                    ?: "", mMainView?.getTargetUserData()?.value?.uid?.toString()
                    ?: "", newVideoPlaceholder, 0)
            broadcastApi?.switchLocalVideoContainer(if (isSmallPreview) findViewById<RadiusFrameLayout>(R.id.fl_small) else findViewById<RadiusFrameLayout>(R.id.fl_big))
        }

        // refreshVideoContainers then adds the remote video back into the frame the local preview
        // did not take.
        refreshVideoContainers()
    }


    private fun initCloseButtonLabels() {
        GlideUtils.loadImage(findViewById<View>(R.id.ll_close_link).findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_refuse)
        findViewById<View>(R.id.ll_close_link).findViewById<TextView>(R.id.tv_title).text = "挂断"
        GlideUtils.loadImage(findViewById<View>(R.id.ll_close_camera).findViewById<ImageView>(R.id.iv_button), R.drawable.ico_vc_big_switch_camera)
        findViewById<View>(R.id.ll_close_camera).findViewById<TextView>(R.id.tv_title).text = ResourceUtils.getString(2131689642)
    }

    private fun initStickerSelector() {
        Axis.getService(IVideoBeautyService::class.java)
                ?.getStickerApi()
                ?.setStickerSelector(context as FragmentActivity, StickerSelectorListener())
    }


    override fun setStatusBarHeight() {
        // Pushes base_line down by the status bar height, so content aligned to it starts below
        // the status bar.
        LayoutUtils.setMargins(findViewById<View>(R.id.base_line), 0, DimensUtils.getStatusBarHeight(context), 0, 0)
    }

    override fun requestLivePermission() {
        // startLive runs when onDataLoaded is called. The failure callback does nothing, so a
        // refused request leaves the live session unstarted.
        LivePermissionUtils.requestLivePermission((context as FragmentActivity), object : IDataCallback<Boolean> {
            override fun onDataLoaded(result: Boolean) {
                mMainView?.videoChatApi()?.startLive()
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {

            }
        }, true)
    }

    override fun showLeftTopMoneyView(it: VideoChatImpl.MoneyData) {
        // Sets the currency icon first, then the amount. The add button is GONE, not just hidden,
        // when addBtnVisible is false.
        reportJoinRoomError(it.currencyType)
        findViewById<TextView>(R.id.tv_money).text = it.money.toString()
        findViewById<ImageView>(R.id.iv_money_add).visibility = if (it.addBtnVisible) View.VISIBLE else View.GONE;
    }

    override fun showDurationText(it: String) {
        findViewById<TextView>(R.id.tv_duration).text = it
    }

    override fun onMicInfoChange(uid: Long) {
        // A sid of 0 skips the refresh. Any other sid, for any uid, refreshes the containers. A
        // null sid, when there is no main view, is not 0L and also passes.
        if (mMainView?.sid() == 0L) {
            return
        }

        refreshVideoContainers()
    }


    /**
     * 按货币类型显示金额图标
     */
    private fun reportJoinRoomError(currencyType: Int) {
        // The money row is made visible on every call, whatever the currency type.
        findViewById<LinearLayout>(R.id.ll_money).visibility = View.VISIBLE
        // 76 and 77 set an image and show the icon. Any other value hides the icon.
        when (currencyType) {
            76 -> {
                findViewById<ImageView>(R.id.iv_money_type).setImageResource(2131166108)
                findViewById<ImageView>(R.id.iv_money_type).visibility = View.VISIBLE
            }
            77 -> {
                findViewById<ImageView>(R.id.iv_money_type).setImageResource(2131165832)
                findViewById<ImageView>(R.id.iv_money_type).visibility = View.VISIBLE
            }
            else -> { //关闭图标显示
                findViewById<ImageView>(R.id.iv_money_type).visibility = View.GONE
            }
        }
    }


    override fun onDetachedFromWindow() {
        KLog.i(TAG, "onDetachedFromWindow()")

        // Both frames are cleared and fl_small is taken out of cl_root before removeAllViews,
        // because after that these lookups no longer reach them. The face mask is released before
        // super.
        findViewById<RadiusFrameLayout>(R.id.fl_big)?.removeAllViews()
        findViewById<RadiusFrameLayout>(R.id.fl_small)?.removeAllViews()
        findViewById<ConstraintLayout>(R.id.cl_root)?.removeView(findViewById<RadiusFrameLayout>(R.id.fl_small))
        removeAllViews()
        mFaceMaskManager?.release()
        super.onDetachedFromWindow()

    }

    override fun updateMicStatus(micOpen: Boolean) {
        // Icon and title both follow micOpen. The title lookup uses ?. so a missing view leaves it
        // unchanged.
        GlideUtils.loadImage(findViewById<View>(R.id.ll_mute).findViewById<ImageView>(R.id.iv_button), if (micOpen) R.drawable.icon_mute else R.drawable.icon_unmute)
        findViewById<View>(R.id.ll_mute)?.findViewById<TextView>(R.id.tv_title)?.text = context?.getString(if (micOpen) 2131690552 else 2131690551)

    }

    override fun startPreView() {

        // The local preview goes into fl_small only when isSmallPreview is true, and into fl_big
        // otherwise.
        if (BooleanUtils.isTrue(mMainView?.videoChatApi()?.isSmallPreview()?.value)) {
            KLog.i(TAG, "startPreView isSmallPreview true")
            mMainView?.broadcastApi()?.startPreview(findViewById<RadiusFrameLayout>(R.id.fl_small))
        } else {
            KLog.i(TAG, "startPreView isSmallPreview false")
            mMainView?.broadcastApi()?.startPreview(findViewById<RadiusFrameLayout>(R.id.fl_big))
        }
        refreshVideoContainers()
        // The placeholder update and effect call run 100 ms later on the UI thread. They are
        // skipped if the view has been detached by then.
        postDelayed({
            if (!isAttachedToWindow) {
                return@postDelayed
            }
            showMoneyNotEnoughDialog()
            Axis.getService(IVideoBeautyService::class.java)
                    ?.setEffectRenderLocalDataWhenStartPreview()
        }, 100)


    }

    /**
     * 核对、修正 video-container 的数量与位置。
     */
    private fun refreshVideoContainers() {
        mMainView?.let {
            it.getRoomApiService(ILiveMidPlatform::class.java)?.let {
                it.videoAreaComponentApi?.apply {
                    // The remote video goes opposite the local preview. Example: with small
                    // preview true it is added to fl_big; otherwise it is added to fl_small.
                    addVideo(mMainView?.sid()?.toString() ?: "",
                            VideoChatManager.getInstance().chatParams.targetUid.toString(),
                            if (BooleanUtils.isTrue(mMainView?.videoChatApi()?.isSmallPreview()?.value))
                                findViewById<RadiusFrameLayout>(R.id.fl_big)
                            else
                                findViewById<RadiusFrameLayout>(R.id.fl_small)
                    )
                }
            }
        }

        // fl_small's surfaces are raised and fl_big's are lowered, so the small frame draws over
        // the big one whichever stream it holds.
        setSurfaceOnTop(findViewById<RadiusFrameLayout>(R.id.fl_small), true)
        setSurfaceOnTop(findViewById<RadiusFrameLayout>(R.id.fl_big), false)


    }


    fun stopPreview() {
        // Only the frame holding the local preview is cleared. The remote video's frame is left
        // alone.
        mMainView?.broadcastApi()?.stopPreview()

        if (BooleanUtils.isTrue(mMainView?.videoChatApi()?.isSmallPreview()?.value)) {
            KLog.i(TAG, "stopPreview isSmallPreview true")
            findViewById<RadiusFrameLayout>(R.id.fl_small)?.removeAllViews()
        } else {
            KLog.i(TAG, "stopPreview isSmallPreview false")
            findViewById<RadiusFrameLayout>(R.id.fl_big)?.removeAllViews()
        }

        showMoneyNotEnoughDialog()
    }

    /**
     * Called through the SlyBinder when a CostTypeChangeEvent arrives.
     */
    @MessageBinding
    fun onCostTypeChangeEvent(event: CostTypeChangeEvent) {
        // An event that does not change the type is ignored.
        if (event.currentType == event.previousType) {
            KLog.i(TAG, "same cost type. pre = ${event.previousType}, cur = ${event.currentType}. ignored.")
            return
        }

        KLog.i(TAG, "onCostTypeChangeEvent. $event")

        // Type 1 sends the free-call event and type 2 updates the face mask cost. Other types
        // change nothing here.
        if (event.currentType == 1) {
            sendFreeCallCalculateEvent(event.costValue)
        } else if (event.currentType == 2) {
            mFaceMaskManager?.updateCostType(event.costValue, event.currentType)
        }

        // Leaving type 1 or 2 stops the mask and updates it for the new type. Example: 2 to 1
        // sends the free-call event, stops the mask and calls updateFaceMask with 1.
        if (event.previousType == 2 || event.previousType == 1) {
            mFaceMaskManager?.stopFaceMask()
            mFaceMaskManager?.updateFaceMask(event.sessionId, event.currentType)
        }
    }
}
