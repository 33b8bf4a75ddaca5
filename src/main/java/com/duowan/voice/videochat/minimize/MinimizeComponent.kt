/*
 * Keeps an ongoing chat visible as a floating window after the full-screen chat activity closes,
 * and tears the chat down when the link ends. minimize checks overlay permission, finishes the
 * given activity, then builds a MinimizeView on the FloatWindowManager's context. It attaches
 * forever-observers to link status, live start time, remote camera and face-mask cover data, and
 * each observer pushes its value into that view. Window clicks either stop or cancel the chat or
 * reopen VideoChatActivity. minimizeView is the shared state: isMinimize reads it and destroyView
 * clears it.
 */
package com.duowan.voice.videochat.minimize

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.duowan.voice.videochat.VideoChatActivity
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.base.ComponentManager
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.facemask.IFaceMaskDS
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.link.LinkStatus
import com.duowan.voice.videochat.minimize.view.MinimizeView
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.RadiusFrameLayout
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

/**
 * 最小化对应，分为两种样式
 * 视频最小化对应视频窗口样式，
 * 语音最小化对应音信息，显示通话时长
 */
class MinimizeComponent : MinimizeDataSource(), IMinimizeComponent {

    private val tag: String = "MinimizeComponent"
    /**
     * Set only in minimize, once a live host activity is found, and nulled only in destroyView, so
     * isMinimize stays true from a successful minimize until destroyView runs.
     */
    private var minimizeView: MinimizeView? = null

    fun getMinimizeView(): MinimizeView? = minimizeView

    /**
     * Null values are ignored. On END, the end dialog, window removal and component and
     * data-source teardown run before the observers are detached. The view still receives the
     * final status afterwards, because the field is not cleared here.
     */
    private val linkStatusObserver = Observer<LinkStatus> {
        it ?: return@Observer
        when (it) {
            LinkStatus.END -> {
                showResultDialogAndClear()
                removeObservers()
            }
            else -> {
            }
        }
        minimizeView?.updateByLinkStatus(it, isVideo, isCall)
    }

    /**
     * Forwards each non-null live start time along with the current isVideo flag.
     */
    private val startLiveTimeObserver = Observer<Long> {
        it ?: return@Observer
        minimizeView?.updateStartLiveTime(it, isVideo)
    }

    /**
     * Only video chats apply camera changes, so a voice chat ignores this data.
     */
    private val cameraStatusObserver = Observer<Boolean> {
        it ?: return@Observer
        if (isVideo) {
            minimizeView?.updateCameraStatus(it)
        }
    }

    /**
     * Applied only when torchUserInfo's gender equals 0. A null torchUserInfo compares as null, so
     * the update is skipped.
     */
    private val faceMaskCoverObserver = Observer<Boolean> {
        it ?: return@Observer
        if (torchUserInfo?.gender == 0) {
            KLog.d(tag, "showFaceMaskCoverObserver updateMaskCoverStatus $it")
            minimizeView?.updateMaskCoverStatus(it)
        }
    }

    /**
     * Takes the float-window manager's context as the host activity. It returns null when there is
     * none or when that activity is finishing or destroyed, and minimize then shows nothing.
     */
    private fun getActivity(): FragmentActivity? {
        KLog.i(tag, "getActivity ${FloatWindowManager.getInstance().context}")
        val activity = FloatWindowManager.getInstance().context as FragmentActivity?
        activity?.run {
            if (isFinishing || isDestroyed) {
                KLog.i(tag, "return null")
                return null
            } else {
                KLog.i(tag, "return active activity")
            }
            return this
        }
        return null
    }

    override fun minimize(context: Context) {
        KLog.i(tag, "minimize $context")
        // On API 23 and above without overlay permission, a non-cancelable dialog is shown and
        // minimize returns without minimizing. Nothing else happens until minimize is called
        // again.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            KLog.i(tag, "show draw overlay permission dialog")
            CommonDialog.Builder()
                .title("浮窗权限未获取")
                .content("你的手机没有授权示例应用获得浮窗权限，视频通话最小化不能正常使用")
                .confirmText("去开启")
                .cancelText("晚点再说")
                .cancelable(false).onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        KLog.i(tag, "onConfirm $context")
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        // The package: URI points the settings screen at this app's own entry.
                        intent.data = Uri.parse("package:${AppContext.getContext().packageName}")
                        (context as? FragmentActivity)?.startActivityForResult(intent, 10001)
                    }
                })
                .build()
                .show(context)
            return
        }
        // Order matters: components are minimized and the passed chat activity is finished before
        // the host is resolved. If getActivity returns null, no view is created and minimizeView
        // stays null.
        ComponentManager.minimizeComponents()
        (context as? FragmentActivity)?.finish()
        getActivity()?.run {
            KLog.i(tag, "minimize initView $this")
            minimizeView = MinimizeView(this)
            minimizeView?.updateSize(isVideo)
            FloatWindowManager.getInstance().showFloatWindow(minimizeView)
            DataSourceManager.getDataSource(ILinkDS::class.java)?.run {
                // observeForever has no lifecycle owner, so this subscription and the three below
                // persist until removeObservers runs.
                linkStatusLiveData?.observeForever(linkStatusObserver)
                minimizeView?.run {
                    updateByLinkStatus(linkStatusLiveData?.value, isVideo, isCall)
                }
                // Remote video is rendered into the floating view's rfl_video container.
                addRemoteVideoStream(minimizeView?.findViewById<RadiusFrameLayout>(R.id.rfl_video))
            }
            DataSourceManager.getDataSource(IRevenueDS::class.java)?.run {
                startLiveTimeData?.observeForever(startLiveTimeObserver)
            }
            DataSourceManager.getDataSource(ILinkDS::class.java)?.run {
                targetUserCameraOpenData?.run {
                    observeForever(cameraStatusObserver)
                    // The camera state is seeded from the current value, where null counts as
                    // closed (value == true).
                    if (isVideo) {
                        minimizeView?.updateCameraStatus(value == true)
                    }
                }
            }
            DataSourceManager.getDataSource(IFaceMaskDS::class.java)?.run {
                showFaceMaskCoverData?.run {
                    observeForever(faceMaskCoverObserver)
                }
            }

            // The close button behaves by link status. During LIVING it asks for confirmation
            // before stopChat(false). In any other status it stops the chat immediately.
            minimizeView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
                KLog.i(tag, "minimizeView?.iv_close click")
                val ds = DataSourceManager.getDataSource(ILinkDS::class.java)
                if (ds?.linkStatusLiveData?.value == LinkStatus.LIVING) {
                    CommonDialog.Builder()
                        .content(ResUtil.getString(R.string.link_screen_stop_link_warning_tip))
                        .onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                DataSourceManager.getDataSource(ILinkDS::class.java)?.stopChat(false)
                            }
                        })
                        .build()
                        .show(AppContextHolder.getContext())
                } else {
                    // From PRE, the caller side (isCall true) cancels its invite with
                    // cancelInvite(true), and the receiving side refuses instead. stopChat(false)
                    // then follows in every non-LIVING case.
                    if (LinkStatus.PRE ==  DataSourceManager.getDataSource(ILinkDS::class.java)?.linkStatusLiveData?.value) {
                        if (isCall) {
                            DataSourceManager.getDataSource(ILinkDS::class.java)?.cancelInvite(true)
                        } else {
                            DataSourceManager.getDataSource(ILinkDS::class.java)?.refuseInvite()
                        }
                    }

                    DataSourceManager.getDataSource(ILinkDS::class.java)?.stopChat(false)
                }
            }
            // Restores the full screen. destroyView first drops the observers and the view, then
            // the window is removed. If chat params are null, only this teardown happens and no
            // activity starts.
            minimizeView?.findViewById<CardView>(R.id.cv_minimize)?.setOnClickListener {
                destroyView()
                FloatWindowManager.getInstance().removeFloatWindow()
                DataSourceManager.getChatParams()?.let {
                    VideoChatActivity.start(this, it, true)
                }
            }

            KLog.i(tag, "minimize showFloatWindow")
        }

    }

    override fun isMinimize(): Boolean {
        KLog.i(tag, "isMinimize $minimizeView")
        return minimizeView != null
    }

    /**
     * The end dialog appears only if the link had connected. After that, the window, components
     * and data sources are destroyed in that order, whether or not the dialog was shown.
     */
    fun showResultDialogAndClear() {
        KLog.i(tag, "showResultDialogThenRemoveDataAndView hasConnected ${DataSourceManager.getDataSource(ILinkDS::class.java)?.hasConnected()}")
        if (DataSourceManager.getDataSource(ILinkDS::class.java)?.hasConnected().isTrue()) {
            Axis.getService(IVideoChatService::class.java)?.showVCEndDialog(sid, chatType.value, targetUid)
        }
        FloatWindowManager.getInstance().removeFloatWindow()
        ComponentManager.destroyComponents()
        DataSourceManager.destroyDataSources()
    }

    /**
     * Stops the chat, then runs the same teardown as the END path but without the result dialog.
     */
    override fun closeLinkWhenInMinimizeByOuter() {
        KLog.i(tag, "closeLinkWhenInMinimizeByOuter")
        DataSourceManager.getDataSource(ILinkDS::class.java)?.stopChat(false)
        FloatWindowManager.getInstance().removeFloatWindow()
        ComponentManager.destroyComponents()
        DataSourceManager.destroyDataSources()
    }

    /**
     * Each data source is looked up again. When one is no longer available, its observer is not
     * removed.
     */
    private fun removeObservers() {
        KLog.i(tag, "removeObservers")
        DataSourceManager.getDataSource(ILinkDS::class.java)?.run {
            linkStatusLiveData?.removeObserver(linkStatusObserver)
        }
        DataSourceManager.getDataSource(IRevenueDS::class.java)?.run {
            startLiveTimeData?.removeObserver(startLiveTimeObserver)
        }
        DataSourceManager.getDataSource(ILinkDS::class.java)?.run {
            targetUserCameraOpenData?.removeObserver(cameraStatusObserver)
        }
        DataSourceManager.getDataSource(IFaceMaskDS::class.java)?.run {
            showFaceMaskCoverData?.removeObserver(faceMaskCoverObserver)
        }
    }

    /**
     * Only logs the host. It detaches the observers and clears minimizeView so isMinimize becomes
     * false, but it leaves the float window for the caller to remove.
     */
    override fun destroyView() {
        getActivity()?.run {
            KLog.i(tag, "destroyView $this")
        }

        removeObservers()
        minimizeView = null
    }

    /**
     * These three component hooks are empty because this component builds its view in minimize.
     */
    override fun changeContainerViewGroup(containerViewGroup: ViewGroup?) {
    }

    override fun initViews() {
    }

    override fun initData() {
    }

    companion object
}
