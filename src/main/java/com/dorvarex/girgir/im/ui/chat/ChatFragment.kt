/*
 * Hosts a one-to-one chat screen: it shows a paged message list, the peer's header and intimacy
 * bubble, activity banners, a keyboard with extra input areas, and an optional flipped-chat
 * countdown with mission progress. onCreate gets a ChatBusinessViewModel scoped to the activity,
 * checks login, reads the peer uid and entry source from the intent, and starts data loading.
 * initViews then wires views and click handlers, and initObservers binds many LiveData streams
 * from that view model to the views. Sly @MessageBinding events and public methods called by
 * helper listeners feed actions back through the same view model. onDestroy stops the animation,
 * may delete an empty or temporary session, unregisters from Sly and disposes the countdown timer.
 */
package com.dorvarex.girgir.im.ui.chat

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.dorvarex.girgir.blinddate.IVideoChatService
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.blinddate.VideoChatFrom
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.NumberFormatter
import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.framework.util.TypefaceUtils
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.setBottomMargin
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.banner.ConvenientBanner
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingAdapter
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.config.PrivilegeUnblockConfig
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.im.data.event.FlippedChatEvent
import com.dorvarex.girgir.im.data.event.HideKeyBoardEvent
import com.dorvarex.girgir.im.data.event.ShowGiftBarEvent
import com.dorvarex.girgir.im.data.event.ShowWebViewDialogEvent
import com.dorvarex.girgir.im.data.event.SpanVideoChatEvent
import com.dorvarex.girgir.im.data.event.SweetKissMsgClickEvent
import com.dorvarex.girgir.im.data.event.WithdrawMsgClickEvent
import com.dorvarex.girgir.im.data.task.TaskType
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.dorvarex.girgir.im.ui.chat.keyboard.DynamicView
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsEditText
import com.dorvarex.girgir.im.ui.chat.keyboard.FirstRecordSendView
import com.dorvarex.girgir.im.ui.chat.keyboard.record.FirstRecordView
import com.dorvarex.girgir.im.ui.chat.keyboard.record.RecordManager
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.FunViewTopic
import com.dorvarex.girgir.im.ui.chat.sweetkiss.SweetKissDialog
import com.dorvarex.girgir.im.ui.chat.viewholder.ChatMsgHolders
import com.dorvarex.girgir.im.ui.dialog.ChatLongClickPop
import com.dorvarex.girgir.im.ui.dialog.GuardInfoDialog
import com.dorvarex.girgir.im.ui.dialog.IntimateChatDialog
import com.dorvarex.girgir.im.ui.dialog.IntimateExplainDialog
import com.dorvarex.girgir.im.ui.dialog.LoversRewardDialog
import com.dorvarex.girgir.im.ui.dialog.SeniorVipTipsDialog
import com.dorvarex.girgir.im.ui.dialog.UserProfileCardDialog
import com.dorvarex.girgir.im.util.MessageSendReporter
import com.dorvarex.girgir.im.util.span.SpanFormatter
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.vip.VipHelper
import com.jxenternet.honeylove.R
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.hiidostatis.defs.obj.Property
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.spf.proto.nano.SpfImdock

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtils
import tv.athena.util.common.SizeUtils
import tv.athena.util.pref.PrefManager

/**
 * Fragment whose views come from activity_chat through Kotlin synthetic properties, so every view
 * access below must run after the view is inflated. Much of its click handling is delegated to
 * helper listener classes that receive this fragment and call back into its public and internal
 * members.
 */
class ChatFragment : AbsBaseFragment() {

    /**
     * Shared with the host activity because it is obtained from
     * ViewModelProvider(requireActivity()); it stays null until onCreate runs and is reached
     * through safe calls everywhere.
     */
    internal var viewModel: ChatBusinessViewModel? = null
    /**
     * Holds the per-minute flipped-chat countdown. It is disposed before a new countdown starts,
     * when the countdown reaches zero, and in onDestroy.
     */
    var timerDisposable: Disposable? = null
    private val tag = "ChatFragment"
    /**
     * Exposes the private log tag to other classes in the module, such as the helper listeners.
     */
    internal val TAG get() = tag

    /**
     * One-shot flag: whichever of the paging observer or the last-message observer delivers data
     * first schedules a scroll to the bottom after 300 ms and clears it, so later updates do not
     * move the list.
     */
    private var scrollOnLoad = true
    /**
     * Set when a refresh or append load starts while the first visible position is 0, and consumed
     * by the load-state listener once neither load is running, which then scrolls back to the
     * bottom.
     */
    private var pendingScroll = true

    /**
     * Built on first use. chatLongClickPop reads the popup that this listener holds, so it is null
     * until the listener has created one.
     */
    private val longClickListener by lazy { ChatLongClickListener(this) }
    internal val chatLongClickPop: ChatLongClickPop? get() = longClickListener.pop
    /**
     * The adapter is made on first access through the private adapter property at the end of the
     * class. Its holder set comes from ChatMsgHolders.create(), spread as varargs.
     */
    private val adapterLazy = lazy { SimplePagingAdapter(*ChatMsgHolders.create()) }
    override fun getTags() = tag
    override fun getLayoutId() = R.layout.activity_chat
    private var heartAnimatorSet: AnimatorSet? = null
    /**
     * Starts as the SESSION source and is replaced in onCreate by the intent's "from" extra when
     * the intent has one.
     */
    private var chatFrom = ChatFrom.SESSION.value
    /**
     * 0 means no flipped-chat background has been chosen yet. Once set, it is kept, so repeated
     * flipped-chat updates reuse the same picture.
     */
    var bgResId: Int = 0

    /**
     * The order matters here. The view model is fetched first because the login check reads it. If
     * the user is not logged in, the login page opens, the activity finishes, and the method
     * returns before Sly registration, uid setup and data loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = run {
            ViewModelProvider(requireActivity()).get(ChatBusinessViewModel::class.java)
        }
        KLog.i(tag, "from source = ${requireActivity().intent?.getIntExtra("from", -1)?:-1}. ")

        if (!AccountStateHelper.isTrue(viewModel?.isLoggedIn())) {
            KLog.i(tag, "user not login, redirect to login page.")
            Axis.getService(ILoginService::class.java)?.toLoginActivity2(requireActivity())
            requireActivity().finish()
            return
        }

        Sly.register(this)
        viewModel?.apply {
            // A missing "sessionUid" extra or a missing intent gives uid 0.
            setUid(activity?.intent?.getLongExtra("sessionUid", 0)?:0)
        }

        // The dialog and special-fate flags are derived from the source value. When there is no
        // intent, chatFrom keeps its SESSION default and neither flag is set here.
        activity?.intent?.getIntExtra("from", ChatFrom.SESSION.value)?.also {
            chatFrom = it
            viewModel?.setFromDialog(chatFrom == ChatFrom.DIALOG.value)
            viewModel?.setSpecialFate(chatFrom == ChatFrom.SPECIAL_FATE.value)
        }

        KLog.i(tag, "initData")
        // Called last, so the uid and the source flags are already stored in the view model when
        // loading starts.
        viewModel?.initData()
    }

    /**
     * Builds the screen in a fixed order. Styling and animation come first. The list and its
     * adapter follow, then click handlers, then the record, topic, keyboard-extra, anti-fraud,
     * invisible and guard sections.
     */
    override fun initViews(inflated: Bundle?) {
        super.initViews(inflated)
        // In dialog mode the toolbar turns white with dialog icons, the keyboard is flagged, and
        // the background image is hidden. Otherwise the toolbar is dark and the gift SVGA view is
        // installed into fl_im_gift.
        if (viewModel?.isFromDialog() == true) {
            rl_tool.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_FFFFFF))
            iv_back.setImageResource(R.drawable.im_chat_close_tool_dialog)
            iv_chat_menu.setImageResource(R.drawable.im_chat_menu_dialog)
            keyboard?.isFromDialog = true
            iv_bg.visibility = View.GONE

        } else {
            rl_tool.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_212121))
            val svgaData = IGiftUIService.SVGAData().apply {
                this.from = IGiftUIService.SVGAData.From.IM

            }

            Axis.getService(IGiftUIService::class.java)?.installSVGAView(requireContext(), svgaData, fl_im_gift = R.id.fl_im_gift)
        }

        // Pulses the intimacy bubble. Both axes scale from 1 to 1.05 over 1100 ms and then reverse
        // forever, so one grow-and-shrink cycle takes 2200 ms. onDestroy cancels the set.
        val heartAnimator1 = ObjectAnimator.ofFloat(ll_intimate_value, "scaleX", 1f, 1.05f)
        val heartAnimator2 = ObjectAnimator.ofFloat(ll_intimate_value, "scaleY", 1f, 1.05f)
        heartAnimator1.repeatCount = ObjectAnimator.INFINITE
        heartAnimator2.repeatCount = ObjectAnimator.INFINITE
        heartAnimator1.duration = 1100
        heartAnimator2.duration = 1100
        heartAnimator1.repeatMode = ObjectAnimator.REVERSE
        heartAnimator2.repeatMode = ObjectAnimator.REVERSE
        heartAnimatorSet = AnimatorSet().also {
            it.playTogether(heartAnimator1, heartAnimator2)
        }
        heartAnimatorSet?.start()

        keyboard?.initView()

        // The manager lays items out in reverse, so adapter position 0 is drawn at the bottom. For
        // that reason scrollToBottom scrolls to position 0. Change animations are turned off on
        // the item animator.
        rv_chat?.apply {
            val verticalLayoutManagerImpl= ChatFragmentLayoutManager(this, context, LinearLayoutManager.VERTICAL, true, this@ChatFragment)
            verticalLayoutManagerImpl.setStackFromEnd(true)
            layoutManager = verticalLayoutManagerImpl
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }


        // Any touch on the list resets the keyboard. Returning false leaves the touch unconsumed,
        // so the list still scrolls.
        rv_chat?.setOnTouchListener { _: View, _: MotionEvent ->
            rv_chat?.performClick()
            keyboard?.reset()
            false
        }

        // The list starts empty. The paging observer submits the real data later.
        rv_chat.adapter = adapter
        adapter.setData(lifecycleScope, mutableListOf())

        setItemClickListener()
        iv_chat_menu.setOnClickListener(ChatMoreClickListener(this))
        tv_title.setOnClickListener {
            Axis.getService(IUserService::class.java)?.toProfile(viewModel?.uid() ?: 0, from = "3", activity = requireActivity())
        }

        // Own and peer gender differ and the peer's userType is not 2: the intimate-chat dialog
        // opens. Otherwise the explain dialog opens. A missing intimacy value is passed as 0, and
        // a missing peer avatar as an empty string.
        ll_intimate_value.setOnClickListener {
            // 亲密气泡点击情况
            Axis.getService(IHiido::class.java)?.sendEvent("30700", "0001", if (viewModel?.isIntimate() == true) "1" else "2", viewModel?.userInfo()?.gender?.toString() ?: "")

            if (viewModel?.userInfo()?.gender != viewModel?.userLiveData()?.value?.gender && viewModel?.userLiveData()?.value?.userType != 2) {
                IntimateChatDialog()
                        .withUids(viewModel?.intimacyLiveData()?.value?.run { this.intimacy }
                                ?: 0L, viewModel?.uid() ?: 0L)
                        .show(this)
            } else {
                IntimateExplainDialog()
                        .setData(viewModel?.intimacyLiveData()?.value?.run { this.intimacy }
                                ?: 0L, viewModel?.userLiveData()?.value?.avatarUrl.orEmpty(), viewModel?.uid() ?: 0L)
                        .show(this)
            }
        }

        // Clears the current-chat uid that onResume registered, then closes the activity.
        iv_back.setOnClickListener {
            Axis.getService(IIMChatService::class.java)?.clearCurrentChatUid()
            activity?.finish()
        }

        iv_profile_card.setOnClickListener {
            viewModel?.openProfileCard()
        }

        // Does nothing when the peer has not loaded yet, and also when the peer's userType is 2.
        civ_target.setOnClickListener {
            viewModel?.userLiveData()?.value?.also {
                if (it.userType == 2) { //官方号不跳转个人资料
                    return@setOnClickListener
                }
                Axis.getService(IUserService::class.java)?.toProfileByUserInfo(it.covertToUserInfo(), from = "3")
                MessageSendReporter.reportTarget()
            }
        }
        civ_self.setOnClickListener {
            viewModel?.userInfo()?.also {
                Axis.getService(IUserService::class.java)?.toProfileByUserInfo(it, from = "3")
                MessageSendReporter.reportSelf()
            }
        }

        // The session uid is read from sessionLiveData at this moment. If the session has not
        // arrived yet, the record manager gets an empty string.
        initRecordAndAvatar()

        // Reports the peer uid, the view model's statKey2 and the entry source as one event.
        val property = Property()
        property.putString("key1", viewModel!!.uid().toString())
        property.putString("key2", viewModel!!.statKey2().toString())
        property.putString("key3", chatFrom.toString())
        Axis.getService(IHiido::class.java)?.sendEvent("20601", "0001", property)

        initFunViewTopic()

        initKeyboardOutView()

        initAntiFraudTips()

        initInvisibleStatus()

        initGuard()
    }

    /**
     * Inviting a guard is delegated to InitGuardAction. Tapping the guard view opens
     * GuardInfoDialog only when guard data is present; missing avatars become empty strings and a
     * missing uid becomes 0.
     */
    private fun initGuard() {
        gv_guard?.setClickInviteGuardListen(InitGuardAction(this))
        gv_guard?.setClickGuardListen {
            viewModel?.guardLiveData()?.value?.let { guardInfo ->
                val guardInfoDialog = GuardInfoDialog()
                guardInfoDialog.setData(viewModel?.uid() ?: 0L,
                    Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl ?: "",
                    viewModel?.userLiveData()?.value?.avatarUrl ?: "",
                    viewModel?.userLiveData()?.value?.nickname.orEmpty(),
                    guardInfo)
                guardInfoDialog.show(this)
            }
        }
    }

    private fun initInvisibleStatus() {
        // Reads the invisible state from InvisibleManager once at startup. Later changes arrive
        // through hideLiveData and setOnlineStatusVisible.
        val isInvisible = InvisibleManager.isInvisible(viewModel?.uid() ?: 0L)
        KLog.i(tag, "initInvisibleStatus with uid = ${viewModel?.uid() ?: 0L}.")
        iv_user_hide_online_status.visibility = if (isInvisible) View.VISIBLE else View.GONE
    }

    /**
     * 点击后的弹窗，根据设置/取消来显示不同的文案
     */
    private fun showHideUserDialog(isHide: Boolean) {
        // The checks run in order: no network gives a toast, a user who is not a senior VIP gets
        // the tips dialog, and only then is the confirm dialog built. If the peer is still null
        // after the text is made, the method returns without showing anything.
        if (!NetworkUtils.isNetworkAvailable(AppContext.get())) {
            ToastUtil.show(R.string.network_disconnection)
            return
        } else if (!AccountStateHelper.isTrue(VipHelper.isVip(UserVipLevel.SENIOR))) {
            KLog.i(tag, "showHideUserDialog user is not senior vip, show the tips.")
            SeniorVipTipsDialog().show(requireActivity())
            return
        } else {
            var targetNickname = viewModel?.userLiveData()?.value?.nickname.orEmpty()
            targetNickname = truncateNickname(targetNickname)
            val hideDialogContent: String = if(isHide) {
                String.format(ResUtil.getString(R.string.format_hide_today_content), targetNickname)
            } else {
                String.format(ResUtil.getString(R.string.format_show_today_content), targetNickname)
            }
            val user = viewModel?.userLiveData()?.value ?: return
            val hideUserDialog = CommonDialog.Builder()
                    .setMessage(hideDialogContent)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setOnConfirmListener(InvisibleConfirmListener(user, this, isHide))
                    .setOnCancelListener(InvisibleCancelListener())
                    .build()
            hideUserDialog.show(this)
        }
    }

    /**
     * Keeps at most 9 characters. For example, an 11-character name keeps its first 9 characters
     * plus "...", while a name of 9 characters or fewer is returned unchanged.
     */
    private fun truncateNickname(targetNickname: String): String {
        return if (targetNickname.length > 9) {
             targetNickname.substring(0, 9) + "..."
        } else {
             targetNickname
        }
    }


    private fun showBlockUserDialog(isBlock: Boolean) {
        viewModel?.userLiveData()?.value?.let {
            val targetNickname = truncateNickname(it.nickname)
            val message = if (isBlock) String.format(ResUtil.getString(R.string.comfirm_block), targetNickname) else String.format(ResUtil.getString(R.string.cancel_block_content), targetNickname)
            CommonDialog.Builder()
                    .setMessage(message)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setOnConfirmListener(BlockConfirmListener(it, this, isBlock))
                    .setOnCancelListener(BlockCancelListener())
                    .build().show(this)
        }
    }

    /**
     * Only an explicit false from the service hides the tips. If the service is missing, the
     * comparison with false fails and the scrolling tip is still shown.
     */
    private fun initAntiFraudTips() {
        if (Axis.getService(IIMChatService::class.java)?.isAntiFraudTipsOpen() == false) {
            KLog.i(tag, "isAntiFraudTipsOpen false")
            return
        }
        ll_anti_fraud_tips.visibility = View.VISIBLE
        tv_anti_fraud_tips.text = getString(R.string.im_anti_fraud_tips)
        tv_anti_fraud_tips.startScroll()

        tv_anti_fraud_tips.setOnClickListener {
            showPunishDialog()
        }

        // Stops the marquee and tells the service that the tips were closed.
        iv_anti_fraud_close.setOnClickListener {
            ll_anti_fraud_tips.visibility = View.GONE
            tv_anti_fraud_tips.stopScroll()
            Axis.getService(IIMChatService::class.java)?.updateHasCloseAntiFraudTips()
        }
    }

    /**
     * All five reasons share one listener, so whichever button is tapped sends the same report
     * call with the peer uid.
     */
    private fun showPunishDialog() {
        val listener = {
            Axis.getService(IOrderPunish::class.java)?.report(viewModel!!.uid(), 5, null, viewModel!!.uid())
        }
        CommonBottomDialog.Builder(context)
                .addButton(getString(R.string.im_sex_violation_order), ButtonItem.OnClickListener { listener() })
                .addButton(getString(R.string.im_edit_unqualified_photo), ButtonItem.OnClickListener { listener() })
                .addButton(getString(R.string.im_misc), ButtonItem.OnClickListener { listener() })
                .addButton(getString(R.string.im_abuse), ButtonItem.OnClickListener { listener() })
                .addButton(getString(R.string.im_ad), ButtonItem.OnClickListener { listener() })
                .build().show()
    }

    /**
     * Returns early while the peer is unknown. It hides the container when the list is empty or
     * when the view model says the banner should not show. Otherwise it sets the bottom margin,
     * shows the banner, and starts paging every 5000 ms.
     */
    private fun showActivityBanner(items: List<GirgirLiveplay.GameplayAndActivityDetail>) {
        val itemSize = items.size
        val user = viewModel?.userLiveData()?.value
        if (user == null) {
            KLog.i(tag, "initActivityBanner on null user, ignored.")
            return
        }
        KLog.i(tag, "activities items = ${items.toTypedArray().contentToString()}")
        if (itemSize == 0 || !AccountStateHelper.isTrue(viewModel?.isActivityBannerShown())) {
            im_activities_banner_container.visibility = View.GONE
            return
        }

        // With `as?`, layout params of any other type give null, so the margin lines below change
        // nothing.
        val marginPixels = im_activities_banner_container.layoutParams as? RelativeLayout.LayoutParams

        // Own gender 0 puts the banner 105 dp above the bottom. Any other gender, or a missing
        // one, uses 145 dp.
        if (viewModel != null && viewModel?.userInfo()?.gender == 0) {
            marginPixels?.bottomMargin = ScreenHelper.dp2px(105f)
        } else {
            marginPixels?.bottomMargin = ScreenHelper.dp2px(145f)
        }

        im_activities_banner_container.requestLayout()

        im_activities_banner_container.visibility = View.VISIBLE
        val indicators = intArrayOf(R.drawable.im_sel_banner_indicator, R.drawable.im_banner_indicator)
        val banner = im_activities_banner as ConvenientBanner<GirgirLiveplay.GameplayAndActivityDetail>
        banner
                .setPages(BannerHolderCreator, items)
                .setPageIndicator(indicators, SizeUtils.dp2px(2f))
                .startTurning(5000)
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        banner.setOnItemClickListener(ActivityBannerItemClickListener(items))
        // A single item must not rotate or loop, so turning stops and the page indicator is
        // hidden.
        if (itemSize == 1) {
            im_activities_banner.stopTurning()
            im_activities_banner.setCanLoop(false)
            im_activities_banner.setPointViewVisible(false)
        }

        // Closing hides the container, records the close in the view model (which
        // isActivityBannerShown and setBanner read), and sends a stats event.
        ClickHelper.click(im_activities_banner_close) {
            im_activities_banner_container.visibility = View.GONE
            viewModel?.onActivityBannerClosed()
            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0038")
        }
    }

    private fun showDownloadFailDialog() {
        CommonDialog.Builder()
                .setMessage(getString(R.string.download_chat_history_fail))
                .setConfirmText(getString(R.string.feedback_error))
                .setCancelText(getString(R.string.callfinish_close))
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        Axis.getService(IFeedbackLogService::class.java)?.toFeedback(activity as Activity, 0)
                    }
                })
                .build().show(this)
    }

    /**
     * Wires the area outside the keyboard. The dynamic view is told whether the chat was opened
     * from DYNAMIC. Topic picks and recordings from the first-record view are forwarded to the
     * keyboard's callback, and the quick-reply data gets its listener.
     */
    private fun initKeyboardOutView() {
        imKeyBoardOutFunctionView?.findViewById<DynamicView>(R.id.dynamic_view)?.let {
            it.updateView(viewModel?.uid() ?: 0, chatFrom == ChatFrom.DYNAMIC.value)
        }
        imKeyBoardOutFunctionView?.findViewById<TextView>(R.id.iv_model)?.setOnClickListener {
            keyboard.toggleFuncView(fv_topic)
            Axis.getService(IHiido::class.java)?.sendEvent("20609", "0001","")
        }

        imKeyBoardOutFunctionView?.findViewById<FirstRecordSendView>(R.id.firstRecordSendView)
            ?.setTopicCallback { topic, topicPosition ->
                keyboard.keyChangedCallBack?.onClickTopicSecond(topic, topicPosition)
            }

        imKeyBoardOutFunctionView?.findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.findViewById<FirstRecordView>(R.id.firstRecordView)?.setCallback { voicePath, time ->
            keyboard.keyChangedCallBack?.onClickRecord(voicePath, time)
        }


        imKeyBoardOutFunctionView?.updateQuickReplyData(KeyboardOutListener(this))

        // When the quick-reply row is visible, the message list is lifted by 60 dp.
        if (imKeyBoardOutFunctionView?.findViewById<RecyclerView>(R.id.rv_quick_reply)?.isVisible == true) {
            rv_chat?.setBottomMargin(ScreenHelper.dp2px(60))
        }
    }

    private fun initFunViewTopic() {
        keyboard?.findViewById<FunViewTopic>(R.id.fv_topic)?.initView()
    }

    override fun onResume() {
        super.onResume()

        // Marks this peer as the open chat. The back button clears it again.
        Axis.getService(IIMChatService::class.java)?.addCurrentChatUid(viewModel?.uid() ?: 0L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Session cleanup runs only when session data exists. A temporary session is deleted with
        // DELETE. A deletable session with no sent and no received messages is deleted with
        // DELETEALL. Any other session is kept.
        heartAnimatorSet?.cancel()
        viewModel?.sessionLiveData()?.value?.session?.let {
            when {
                viewModel?.isTempSession() == true -> IMDataRepository.deleteSession(it, TaskType.DELETE)
                viewModel?.isDeletable() == true && it.sendMsgNum == 0 && it.recieveMsgNum == 0 -> IMDataRepository.deleteSession(it, TaskType.DELETEALL)
            }
        }

        Sly.unregister(this)
        timerDisposable?.dispose()
    }

    /**
     * Any item click resets the keyboard. Only a USERCARD item opens the peer's profile and
     * reports both genders and the peer uid. Child, long and double clicks go to their own
     * listener classes.
     */
    private fun setItemClickListener() {
        adapter.setOnItemClickListener { adapter, view, position ->
            KLog.i(tag, "setOnItemClickListener() position: $position")
            keyboard?.reset()
            if (adapter.getItemViewType(position) == MsgType.USERCARD.ordinal) {
                Axis.getService(IUserService::class.java)?.toProfile(viewModel?.uid() ?: 0L, from = "3")

                Axis.getService(IHiido::class.java)?.sendEvent("20603", "0036",
                        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender?.toString() ?: "",
                        viewModel?.userLiveData()?.value?.gender.toString(),
                        viewModel?.uid().toString())
            }
        }
        adapter.setOnItemChildClickListener(ChatItemClickListener(this)::invoke)
        adapter.setOnItemLongClickListener(longClickListener)
        adapter.setOnItemDoubleClickListener(ItemDoubleClickListener(this))
    }

    /**
     * Binds every view-model stream. Most observers use the fragment as owner, while couples,
     * free-video time and guard use viewLifecycleOwner.
     */
    override fun initObservers() {
        super.initObservers()
        // userType 2 hides the menu, profile card and progress area, and closes the keyboard.
        // Otherwise the profile card follows the SHOW_USER_CARD config.
        viewModel?.sessionLiveData()?.observe(this, androidx.lifecycle.Observer {
             if (it?.user?.userType == 2) {
                iv_chat_menu.visibility = View.GONE
                iv_profile_card.visibility = View.GONE
                ll_anti_and_progress.visibility = View.GONE
                keyboard?.hideKeyboard()
            } else {
                iv_profile_card.visibility = if (AccountStateHelper.isTrue(AppConfigV2.getBoolean(AppConfigKey.SHOW_USER_CARD))) View.VISIBLE else View.GONE
             }
        })


        // After each page submit, the held last message is added again, and the first message is
        // updated only when a last message exists.
        viewModel?.pagingLiveData()?.observe(this, androidx.lifecycle.Observer {
            KLog.i(tag, "paging data = $it.")
            adapter.submitData(lifecycleScope, it)

            viewModel?.lastMsgLiveData()?.value?.let {
                adapter.addMsg(it)
                viewModel?.firstMsgLiveData()?.value?.let {
                    adapter.updateMsg(it)
                }
            }

            if (scrollOnLoad) {
                scrollOnLoad = false
                rv_chat.postDelayed({
                    scrollToBottom()
                }, 300)
            }

            KLog.i(tag, "getMsgList setData. adapter size = ${adapter.itemCount}}")
        })

        viewModel?.hideLiveData()?.observe(this, androidx.lifecycle.Observer {
            setOnlineStatusVisible(it)
        })

        // If the item at the last adapter position is a USERCARD MsgWithUser, only its user is
        // replaced and the whole list redrawn. Otherwise the message is appended. A null item at
        // that position skips both.
        viewModel?.lastMsgLiveData()?.observe(this, androidx.lifecycle.Observer {
            it?.also { msg ->
                if (adapter.itemCount > 0) {
                    adapter.getItem(adapter.itemCount - 1)?.also { lastData ->
                        if (lastData is MsgWithUser && lastData.msg.msgType == MsgType.USERCARD) {
                            lastData.user = msg.user
                            adapter.notifyDataSetChanged()
                        } else {
                            adapter.addMsg(msg)
                            viewModel?.firstMsgLiveData()?.value?.let {
                                adapter.updateMsg(it)
                            }
                        }
                    }
                } else {
                    adapter.addMsg(msg)
                    viewModel?.firstMsgLiveData()?.value?.let {
                        adapter.updateMsg(it)
                    }
                }

                if (scrollOnLoad) {
                    scrollOnLoad = false
                    rv_chat.postDelayed({
                        scrollToBottom()
                    }, 300)
                }

                KLog.i(tag, "getMsgList userCardMsgData = ${adapter.itemCount}}")
            }
        })

        // Always updates the topic panel. While no messages have been counted (a null count counts
        // as 0), only topics whose auditType is 2 are passed to the first-record view; a null
        // topic or auditType counts as 0 and is dropped.
        viewModel?.topicLiveData()?.observe(this, Observer { list ->
            keyboard?.findViewById<FunViewTopic>(R.id.fv_topic)?.updateData(list)
            if ((viewModel?.msgCountLiveData()?.value ?: 0) == 0) {
                ArrayList(list.filter {
                    (it?.auditType ?: 0) == 2
                }).let {
                    imKeyBoardOutFunctionView?.findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.updateData(it)
                }
            }

        })

        // A refresh that starts at position 0, or with no visible item (an empty list), marks a
        // pending scroll. An append needs exactly position 0. Any other state consumes the flag
        // once and scrolls to the bottom.
        adapter.addLoadStateListener { combinedLoadStates ->
            when {
                combinedLoadStates.refresh is LoadState.Loading -> {
                    val index = (rv_chat.layoutManager as LinearLayoutManagerWrapper).findFirstVisibleItemPosition()
                    if (index == 0 || index == RecyclerView.NO_POSITION) {
                        pendingScroll = true
                    }
                }
                combinedLoadStates.append is LoadState.Loading -> {
                    val index = (rv_chat.layoutManager as LinearLayoutManagerWrapper).findFirstVisibleItemPosition()
                    if (index == 0) {
                        pendingScroll = true
                    }
                }
                else -> if (pendingScroll) {
                    pendingScroll = false
                    scrollToBottom()
                }
            }
        }

        // The title colour is chosen in order: a VIP level wins, then dialog mode, then the
        // default grey. userType 2 also hides the keyboard-extra area, which shows for every other
        // user.
        viewModel?.userLiveData()?.observe(this, androidx.lifecycle.Observer { user ->
            user?.also {
                tv_title.text = it.nickname
                tv_title.setTextColor(ContextCompat.getColor(AppContext.get(), when {
                    it.vipLevelInfo != null -> R.color.color_F7B500
                    viewModel?.isFromDialog() == true -> R.color.color_212121
                    else -> R.color.color_B6BABA
                }))

                GlideUtils.load(civ_target, it.avatarUrl)
                if (it.userType == 2) { //如果是官方小助手
                    iv_chat_menu.visibility = View.GONE
                    iv_profile_card.visibility = View.GONE
                    ll_anti_and_progress.visibility = View.GONE
                    imKeyBoardOutFunctionView.visibility = View.GONE
                    keyboard?.hideKeyboard()
                } else { //如果不是
                    iv_profile_card.visibility = if (AccountStateHelper.isTrue(AppConfigV2.getBoolean(AppConfigKey.SHOW_USER_CARD))) View.VISIBLE else View.GONE
                    imKeyBoardOutFunctionView.visibility = View.VISIBLE
                }
            }
        })

        // The flipped-chat and mission observers are registered only when FLIPPED_CHAT_OPEN is 1.
        // The config is read once, at observer setup.
        if (AppConfigV2.getInt(AppConfigKey.FLIPPED_CHAT_OPEN) == 1) {
            viewModel?.flippedChatLiveData()?.observe(this, androidx.lifecycle.Observer {
                val now = Axis.getService(IUserService::class.java)!!.nowTime
                if ((it?.endTime?: 0L) > now) {
                    // Example: an endTime 90 minutes ahead gives remain 5,400,000 ms, which is
                    // under 86,400,000 ms (24 h), so a timer starts. After 90 ticks of 60,000 ms,
                    // remain reaches 0 and onFlippedChatTimeout fires. A remainder of 24 h or more
                    // starts no timer.
                    var remain = (it!!.endTime - now).toLong()
                    if (remain < (1000 * 60 * 60 * 24).toLong()) {
                        timerDisposable?.dispose()
                        timerDisposable = Observable.interval(1, TimeUnit.MINUTES)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Ticks that arrive after the fragment is detached are skipped
                                    // without lowering the count.
                                    if (!isAdded) {
                                        return@subscribe
                                    }
                                    remain -= (1000 * 60)
                                    if (remain <= 0) {
                                        timerDisposable?.dispose()
                                        viewModel?.onFlippedChatTimeout()
                                    }
                                }, {
                                    KLog.i(tag, it.toString())
                                })
                    }
                    // Picks one of three backgrounds at random the first time, then reuses it.
                    if (bgResId == 0) {
                        bgResId = run {
                            val bgResIds = intArrayOf(R.drawable.bg_im_intimate_chat1, R.drawable.bg_im_intimate_chat2, R.drawable.bg_im_intimate_chat3)
                            bgResIds[Random.nextInt(3)]
                        }
                    }
                    GlideUtils.loadImage(iv_bg, bgResId)
                    svga_intimate.visibility = View.VISIBLE
                    // Parses the animation asset asynchronously. The callback checks isAdded
                    // because it may arrive after the fragment is detached.
                    SVGAParser(context).parse("im_intimate.svga", object : SVGAParser.ParseCompletion {
                        override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                            if (!isAdded) {
                                return
                            }
                            svga_intimate.setVideoItem(svgaVideoEntity)
                            svga_intimate.startAnimation()
                        }

                        override fun onError() {
                            KLog.i(tag, "showSVGA fail")
                        }
                    })
                } else {
                    // A missing or expired flipped chat gets the plain background and a stopped,
                    // hidden animation.
                    iv_bg.setBackgroundColor(iv_bg.resources.getColor(R.color.color_F1F1F1))
                    svga_intimate.stopAnimation()
                    svga_intimate.visibility = View.GONE
                }
                // Reports the end only when endTime is strictly before now. An endTime equal to
                // now goes to the else branch above but does not call onFlippedChatEnd.
                if (it != null && it.endTime < now) {
                    viewModel?.onFlippedChatEnd()
                }
            })

            // Only the first mission entry is used. A null progress, a missing list or an empty
            // list changes nothing.
            viewModel?.missionLiveData()?.observe(this, androidx.lifecycle.Observer { progress ->

                if (progress == null) {
                    return@Observer
                }

                val progressBean = progress.missionDetailProgressMsgList?.let {
                    if (it.isNotEmpty()) {
                        it.get(0)
                    } else {
                        null
                    }
                }

                if (progressBean == null) {
                    return@Observer
                }

                // The progress row is only ever made visible here, for an intimate chat outside
                // dialog mode. The bar values below are updated either way.
                if (viewModel?.isIntimate() == true && viewModel?.isFromDialog() == false) {
                    ll_progress.visibility = View.VISIBLE
                }
                pb_intimate.max = progressBean.missionTargetScore
                pb_intimate.progress = progressBean.missionScore
                pb_intimate.isEnabled = false
                tv_award.text = progress.missionRewardMsg?.rewardNum.toString()
                // The reward counts as received only when the score equals the target exactly. For
                // example, 100 of 100 shows the done style, while 99 of 100 shows the
                // still-to-open text.
                if (progressBean.missionScore == progressBean.missionTargetScore) {
                    tv_award.setBackgroundResource(R.drawable.ic_red_packet_bg_done)
                    tv_award.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_progress.text = getString(R.string.HasReceived, progress.missionRewardMsg?.rewardNum)
                } else {
                    tv_award.setBackgroundResource(R.drawable.ic_red_packet_bg)
                    tv_award.setTextColor(Color.parseColor("#F7B500"))
                    tv_progress.text = getString(R.string.IntimacyValueToOpen, progress.missionRewardMsg?.rewardNum)
                }
            })
        }
        // Updates the intimacy number and its font. The bubble is selected when intimacy is above
        // 0. Each heartbeat frame animation restarts from frame 0 only while the bubble is
        // selected and that animation is not already running.
        viewModel?.intimacyLiveData()?.observe(this, androidx.lifecycle.Observer {

            it?.let {
                tv_intimate_value?.typeface = TypefaceUtils.get("DINCond-Black.otf")
                tv_intimate_temp?.typeface = TypefaceUtils.get("DINCond-Black.otf")
                tv_intimate_value?.text = NumberFormatter.format(it.intimacy)
                ll_intimate_value?.isSelected = it.intimacy > 0

                val drawableAnimator = iv_anim_heartbeat.drawable as AnimationDrawable
                if (ll_intimate_value.isSelected && !drawableAnimator.isRunning) {
                    drawableAnimator.selectDrawable(0)
                    drawableAnimator.start()
                }

                val drawableAnimator2 = iv_anim_heartbeat2.drawable as AnimationDrawable
                if (ll_intimate_value.isSelected && !drawableAnimator2.isRunning) {
                    drawableAnimator2.selectDrawable(0)
                    drawableAnimator2.start()
                }

                val privilegeUnblockConfig = AppConfigV2.getObject(AppConfigKey.PRIVILEGE_UNLOCK_CONFIG, PrivilegeUnblockConfig::class.java)

                if (privilegeUnblockConfig != null) {

                    tv_lovers_avatar_tips.visibility = View.VISIBLE

                    // Shows the next locked privilege. Example with thresholds 100, 500 and 1000:
                    // intimacy 300 passes the avatar check and shows the chat-bubble tip with 500,
                    // while 1200 hides the tip. With no config, the tip's visibility is left
                    // unchanged.
                    when {
                        it.intimacy < privilegeUnblockConfig.unblockAvatarValue -> {
                            tv_lovers_avatar_tips.text = getString(R.string.lovers_unlock_avatar_privilege, privilegeUnblockConfig.unblockAvatarValue)
                        }
                        it.intimacy < privilegeUnblockConfig.unblockChatBubbleValue -> {
                            tv_lovers_avatar_tips.text = getString(R.string.lovers_unlock_chat_bubble_privilege, privilegeUnblockConfig.unblockChatBubbleValue)
                        }
                        it.intimacy < privilegeUnblockConfig.unblockStickerValue -> {
                            tv_lovers_avatar_tips.text = getString(R.string.lovers_unlock_sticker_privilege, privilegeUnblockConfig.unblockStickerValue)
                        }
                        else -> {
                            tv_lovers_avatar_tips.visibility = View.GONE
                        }
                    }

                }

            }

        })

        viewModel?.gameplayLiveData(false)?.observe(this, androidx.lifecycle.Observer { activities ->
            showActivityBanner(activities)
        })

        KLog.i(tag, "initObservers queryIMGames")
        viewModel?.gameLiveData()?.observe(this, androidx.lifecycle.Observer { games ->
            keyboard.updateGameBoxData(games)
        })

        // Couple data changes only trigger a full redraw; the holders read the data themselves.
        viewModel?.couplesLiveData()?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            val adapter = adapter
            adapter.notifyDataSetChanged()
        })

        // Only a response with code 0 opens the profile card dialog. Missing intimacy is passed as
        // 0 and a missing nickname as an empty string.
        viewModel?.businessCardLiveData()?.observe(this, androidx.lifecycle.Observer { resp ->
            resp?.let {
                if (it.code == 0) {
                    UserProfileCardDialog.show(requireContext(), it.emotion, it.wechat,
                            viewModel?.intimacyLiveData()?.value?.intimacy
                                    ?: 0L, viewModel?.userLiveData()?.value?.nickname
                            ?: "", it.explanation, it.totalIntimacy)
                }
            }
        })

        // A type-4 unlock is dropped while SHOW_USER_CARD is off. Every handled value is reset to
        // null, so re-observing does not show the dialog again, and the null then posted is
        // ignored by the null check.
        viewModel?.unlockLiveData()?.observe(this, androidx.lifecycle.Observer {
            KLog.i(tag, "unLockCouplesPUniCastData $it")

            it?.let {

                if (it.type == 4) {
                    if (!AccountStateHelper.isTrue(AppConfigV2.getBoolean(AppConfigKey.SHOW_USER_CARD))) {
                        KLog.i(tag, "unLockCouplesPUniCastData 名片解锁如果没开的话，不展示弹窗")
                        viewModel?.unlockLiveData()?.value = null
                        return@Observer
                    }
                }

                LoversRewardDialog().setData(it, viewModel?.userLiveData()?.value?.avatarUrl
                        ?: "")
                        .show(requireActivity())

                viewModel?.unlockLiveData()?.value = null
            }
        })

        keyboard?.findViewById<EmoticonsEditText>(R.id.et_chat)?.hint = ResourceValues.getString(R.string.chat_input_hint)
        // A count of 0 or less, own gender not 1, and the limit config on: the input row is
        // swapped for the first-record view once, while the row is still visible, and the list is
        // lifted 200 dp. This path returns before the quick-reply icon update.
        viewModel?.msgCountLiveData()?.observe(this, androidx.lifecycle.Observer {
            it?.let {
                if (it <= 0 && viewModel?.userInfo()?.gender != 1
                        && AppConfigV2.getBoolean(AppConfigKey.IM_FEMALE_FIRST_SEND_MSG_TYPE_LIMIT)) {
                    // 首次发消息受限：隐藏输入框，展示首次录音发送区域
                    if (keyboard?.findViewById<LinearLayout>(R.id.ll_input)?.visibility == View.VISIBLE) {
                        keyboard?.findViewById<LinearLayout>(R.id.ll_input)?.visibility = View.GONE
                        imKeyBoardOutFunctionView?.findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.visibility = View.VISIBLE
                        imKeyBoardOutFunctionView?.findViewById<LinearLayout>(R.id.ll_keyboard_out_root)?.setBackgroundResource(R.color.color_F1F1F1)
                        imKeyBoardOutFunctionView?.visibleRvQuickReply(false)
                        imKeyBoardOutFunctionView.setBottomMargin(ScreenHelper.dp2px(0))
                        rv_chat.setBottomMargin(ScreenHelper.dp2px(200))
                    }
                    return@Observer
                }

                // Restores the normal layout only when the input row is hidden. The keyboard-extra
                // area sits 100 dp up, and the list is lifted 60 dp when quick replies are visible
                // and otherwise 0.
                if (keyboard?.findViewById<LinearLayout>(R.id.ll_input)?.visibility != View.VISIBLE) {
                    // 常规 大部分状态
                    imKeyBoardOutFunctionView?.findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.visibility = View.GONE
                    imKeyBoardOutFunctionView?.findViewById<LinearLayout>(R.id.ll_keyboard_out_root)?.setBackgroundResource(R.color.color_E7ECF4)
                    imKeyBoardOutFunctionView?.visibleRvQuickReply(true)

                    // 调整布局位置
                    keyboard?.findViewById<LinearLayout>(R.id.ll_input)?.visibility = View.VISIBLE
                    imKeyBoardOutFunctionView.setBottomMargin(ScreenHelper.dp2px(100))
                    if (imKeyBoardOutFunctionView.findViewById<RecyclerView>(R.id.rv_quick_reply).visibility == View.VISIBLE) {
                        rv_chat.setBottomMargin(ScreenHelper.dp2px(60))
                    } else {
                        rv_chat.setBottomMargin(0f)
                    }
                }

                imKeyBoardOutFunctionView?.visibleQuickReplyIcon()

            }
        })

        // A count of 0 hides the badge. Counts above 99 are capped, so 150 shows "99+".
        Axis.getService(IIMChatService::class.java)?.getUnreadAllCount()?.observe(this, androidx.lifecycle.Observer {
            tv_msg_num?.visibility = if (it != null && it == 0) View.GONE else View.VISIBLE
            tv_msg_num?.text = if ((it ?: 0) > 99) "99+" else it.toString()
        })

        lifecycleScope.launch(Dispatchers.Main) {
            observeSessionRecieveMsgCount()
        }

        viewModel?.observeFreeVideoTime(viewLifecycleOwner, androidx.lifecycle.Observer {
            keyboard?.toggleFreeVideoTimeTipVisible(it)
        })

        viewModel?.guardLiveData()?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            gv_guard?.upData(viewModel?.uid() ?: 0L, it)
        })
    }


    /**
     * true shows the hidden-status icon and false hides it, matching initInvisibleStatus.
     */
    private fun setOnlineStatusVisible(hideStatus: Boolean) {
        iv_user_hide_online_status.visibility = if (hideStatus) View.VISIBLE else View.GONE
    }

    /**
     * Sends the tip only for action 1, a peer with gender 0 and identificationStatus 1, and own
     * gender 1. The preference key combines own uid and peer uid, so the tip is sent at most once
     * per pair.
     */
    fun showIdentifySuccessTip(action: Int) {
        //实名认证更新Action
        if (action == 1 &&
            viewModel?.userLiveData()?.value?.gender == 0 &&
            viewModel?.userLiveData()?.value?.identificationStatus == 1) {
            Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.also { userInfo ->
                if (userInfo.gender == 1) {
                    val key = "identifySuccessTips${AuthHelper.getUid()}${viewModel?.uid()}"
                    if (AccountStateHelper.isTrue(PrefManager.getInstance()?.getBoolean(key, false))) {
                        return
                    } else {
                        PrefManager.getInstance()?.putBoolean(key, true)
                    }
                    val msg = Msg(viewModel!!.uid()).apply {
                        systemMsgInfo = SystemMsgInfo(ResourceValues.getString(R.string.im_identify_success_tips))
                    }
                    viewModel?.sendMessage(msg)
                }
            }
        }
    }

    private fun showFlippedChatTip(action: Int) {
        if (AppConfigV2.getInt(AppConfigKey.FLIPPED_CHAT_OPEN) == 1) {
            //开启翻转聊天功能
            if (viewModel?.userLiveData()?.value?.gender == 1) {
                Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.also { userInfo ->
                    if (userInfo.gender == 0) {
                        //自己是女生, 对方是男
                        if (viewModel?.isIntimate() == false) {
                            val intimateTipTimeKey = "hasAddIntimateTipTime${AuthHelper.getUid()}${viewModel?.uid()}"
                            KLog.i(tag, "intimateTipTimeKey $intimateTipTimeKey")
                            when (action) {
                                3 -> {
                                    if (PrefManager.getInstance()?.getInt(intimateTipTimeKey, 0) == 0) {
                                        KLog.i(tag, "intimateTipTimeKey $intimateTipTimeKey value:0")
                                        PrefManager.getInstance()?.putInt(intimateTipTimeKey, 1)
                                        val msg = Msg(viewModel!!.uid()).apply {
                                            systemMsgInfo = SystemMsgInfo(null, SpanFormatter.format(viewModel?.flippedChatConfig()?.beOpenCoinReward?:2000, viewModel?.flippedChatConfig()?.missionCoinReward?:3000))
                                        }
                                        viewModel?.sendMessage(msg)
                                    }
                                }
                                10 -> {
                                    if (PrefManager.getInstance()?.getInt(intimateTipTimeKey, 0) == 1) {
                                        KLog.i(tag, "intimateTipTimeKey $intimateTipTimeKey value:1")
                                        PrefManager.getInstance()?.putInt(intimateTipTimeKey, 2)
                                        val msg = Msg(viewModel!!.uid()).apply {
                                            systemMsgInfo = SystemMsgInfo(null, SpanFormatter.format(viewModel?.flippedChatConfig()?.beOpenCoinReward?:2000, viewModel?.flippedChatConfig()?.missionCoinReward?:3000))
                                        }
                                        viewModel?.sendMessage(msg)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun openFlippedChat(clickFrom: String) {
        viewModel?.runFlippedChat(ChatFragmentOpenFlippedChatListener(this, clickFrom))
    }

    /**
     * Position 0 is the bottom item because the list is reversed. The isAdded check guards the
     * delayed posts that call this.
     */
    fun scrollToBottom() {
        if (!isAdded) {
            return
        }
        (rv_chat?.layoutManager as LinearLayoutManagerWrapper).scrollToPosition(0)
    }

    /**
     * A loading dialog opens first. The invite path sends its stats and hides the loading in the
     * invite callback; a null response is reported with code 2. The gender-0 branch adds a
     * separate event for sources "3" and "1".
     */
    @MessageBinding
    fun openFlippedChatEvent(event: FlippedChatEvent) {
        DialogHelper.showLoading(context)
        if (event.isInviteOrOpen()) {
            viewModel?.sendInvite { resp: SpfImdock.SendInviteImMsgResp? ->
                Axis.getService(IHiido::class.java)?.sendEvent("30700", "0002",
                        event.from ?: "",
                        (resp?.code ?: 2).toString())
                Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.also { userInfo ->
                    if (userInfo.gender == 0) {
                        when (event.from) {
                            "3" -> Axis.getService(IHiido::class.java)?.sendEvent("54001", "0006",
                                    viewModel?.uid().toString(),
                                    (resp?.code ?: 2).toString())
                            "1" -> Axis.getService(IHiido::class.java)?.sendEvent("54001", "0007",
                                    viewModel?.uid().toString(),
                                    (resp?.code ?: 2).toString())
                        }
                    }
                }
                DialogHelper.hideLoading(context)
            }
        } else {
            openFlippedChat("4")
        }
    }

    @MessageBinding
    fun onIMOpenEvent(event: IMOpenStatusEvent) {
        KLog.i(tag, "onIMOpenEvent $event")
        if (event.isOpen) {
            viewModel?.pagingLiveData()
        }
    }

    @MessageBinding
    fun onSweetKissMsgClickEvent(event: SweetKissMsgClickEvent) {
        KLog.i(tag, "onSweetKissMsgClickEvent $event")
        SweetKissDialog().withUid(viewModel?.uid() ?: 0)
                ?.show(this)
    }

    /**
     * Puts the withdrawn message's content back into the input box.
     */
    @MessageBinding
    fun onWithdrawMsgClickEvent(event: WithdrawMsgClickEvent) {
        KLog.i(tag, "onSweetKissMsgClickEvent $event")
        keyboard.setText(event.content)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initRecordAndAvatar () {
        RecordManager.getInstance().init(AuthHelper.getUid().toString(), (viewModel?.sessionLiveData()?.value?.session?.sessionUid?.toString()?:""), requireContext())
        // Keyboard actions go through ChatKeyBoardCallback. The own avatar follows the current
        // user info for as long as the fragment lives.
        keyboard?.addKeyBoardClickListener(ChatKeyBoardCallback(this))

        Axis.getService(IUserService::class.java).let {
            it?.observeCurrentUserInfo(this, androidx.lifecycle.Observer { user ->
                GlideUtils.load(civ_self, user?.avatarUrl)
            })
        }
    }

    /**
     * Opens the charge dialog with the peer as gift target.
     */
    @MessageBinding
    fun showGiftBarByMessage(event: ShowWebViewDialogEvent) {
        Axis.getService(IPayUIService::class.java)?.showChargeDialog(requireActivity(),
            giftUid = viewModel?.uid()
        )
    }

    /**
     * true hides both the banner and the model row. false shows the model row and brings the
     * banner back only when it has data and the view model still allows it.
     */
    fun setBanner(show : Boolean) {
        if (show) {
            im_activities_banner_container.visibility = View.GONE
            imKeyBoardOutFunctionView?.findViewById<LinearLayout>(R.id.ll_model)?.visibility = View.GONE
        } else {
            val activities = im_activities_banner.datas
            if (activities != null && activities.size > 0
                &&  viewModel?.isActivityBannerShown() == true) {
                im_activities_banner_container.visibility = View.VISIBLE
            }else {
                im_activities_banner_container.visibility = View.GONE
            }
            imKeyBoardOutFunctionView?.findViewById<LinearLayout>(R.id.ll_model)?.visibility = View.VISIBLE
        }
    }

    /**
     * The list is scrolled to the bottom after the topic is handed to the view model.
     */
    fun onTopicSelected(topic: GirgirNotice.CustomizeImTopicV1) {
        viewModel?.selectTopic(topic)
        scrollToBottom()
    }

    /**
     * Runs in lifecycleScope. Being in a blind-date room, or being detached, gives a toast and
     * stops before the 1v1 call. Not being logged in gives the network toast. Video or audio
     * follows the flag, and a missing uid becomes 0.
     */
    fun startChat(isVideoChat: Boolean) {
        lifecycleScope.launch {
            if (AccountStateHelper.isLoggedIn()) {
                if (Axis.getService(IBlinddate::class.java)?.hasJoinRoom() == true || !isAdded) {
                    ToastUtil.show(R.string.blind_date_room_con_show_voice_chat_date)
                    return@launch
                }

                val chatType = if(isVideoChat) ChatType.VIDEO else ChatType.AUDIO
                KLog.i(tag, "start1v1WithUid isVideoChat$isVideoChat")
                Axis.getService(IVideoChatService::class.java)?.start1v1WithUid(requireContext(), viewModel?.uid()?:0L,
                    VideoChatFrom.INVITE_FROM_IM, chatType)
            } else {
                ToastUtil.show(R.string.network_disconnection)
            }
        }
    }

    /**
     * The keyboard is reset before the gift bar opens for the event's source.
     */
    @MessageBinding
    fun showGiftBarByMessage(event: ShowGiftBarEvent) {
        keyboard?.reset()
        showGiftBar(event.from)
    }

    @MessageBinding
    fun hideKeyBoardEvent(event: HideKeyBoardEvent) {
        keyboard?.reset()
    }

    /**
     * A first-charge event also sends a stats event. A video chat starts in both cases.
     */
    @MessageBinding
    fun spanVideoChatEvent(event: SpanVideoChatEvent) {
        if (AccountStateHelper.isTrue(event.firstCharge)) {
            Axis.getService(IHiido::class.java)?.sendEvent("52002", "0004")
        }
        startChat(true)
    }

    /**
     * Each picked item is sent on its own. An image or gif MIME type uses its path as both image
     * paths, and a video is sent with a 50 by 100 dp size. Any other type is ignored.
     */
    internal fun parsePhoto(images: List<ImageItem>) {
        images.forEach {
            when {
                it.mimeType.startsWith("image") || it.mimeType.contains("gif") -> {
                    val msg = Msg(viewModel?.uid()?: 0L).apply {
                        imageInfo = ImageInfo(it.path, it.path, it.width, it.height)
                    }
                    viewModel?.sendMessage(msg, false, ChatFragmentParsePhotoImageListener(this))
                }
                it.mimeType.startsWith("video") -> {
                    val msg = Msg(viewModel?.uid()?: 0L).apply {
                        videoInfo = VideoInfo(it.path, "", "", SizeUtils.dp2px(50F), SizeUtils.dp2px(100F))
                    }
                    viewModel?.sendMessage(msg, false, ChatFragmentParsePhotoVideoListener(this))
                }
            }
        }
    }

    /**
     * A temporary session defers the action through the view model's login flow. Any other session
     * runs it at once, and a null action does nothing.
     */
    private fun runAfterLogin(value: (() -> Unit)?) {
        if (viewModel?.isTempSession() == true) {
            viewModel?.runAfterLogin(requireContext(), value)
        } else {
            value?.invoke()
        }
    }

    /**
     * Not logged in gives the network toast. Otherwise the view model checks the gift bar and
     * reports back through ShowGiftBarCallback with the source.
     */
    fun showGiftBar(from: String) {
        if (!AccountStateHelper.isLoggedIn()) {
            ToastUtil.show(R.string.network_disconnection)
            return
        }
        viewModel?.checkGiftBar(ShowGiftBarCallback(this, from))
    }

    /** Runs [action] once the user may chat (see runAfterLogin). */
    fun checkThen(action: () -> Unit) = runAfterLogin(action)

    /** The pay-chat limit tip of a message was tapped: the charge dialog opens. */
    fun clickPayChatLimited(from: String) {
        Axis.getService(IHiido::class.java)?.sendEvent("20603", "0040", from)
        Axis.getService(IPayUIService::class.java)?.showChargeDialog(requireActivity(), giftUid = viewModel?.uid())
    }

    /** A message's link to the peer was tapped: the peer's profile opens. */
    fun openRouter(from: String) {
        Axis.getService(IUserService::class.java)?.toProfile(viewModel?.uid() ?: 0L, from = from, activity = requireActivity())
    }

    /** Pins the session, or unpins it when [top]. */
    fun toggleTop(top: Boolean) {
        viewModel?.toggleTop(top)
    }

    /** Asks to hide my online status from the peer, or to show it again when [invisible]. */
    fun toggleInvisible(invisible: Boolean) = showHideUserDialog(!invisible)

    /** Asks before emptying the chat. */
    fun clearChatHistory() {
        CommonDialog.Builder()
                .setMessage(getString(R.string.clear_chat_history_confirm))
                .setOnConfirmListener(ClearHistoryConfirmListener(this))
                .setOnCancelListener(ClearHistoryCancelListener())
                .build().show(this)
    }

    /** The messages the peer sent in this chat. */
    fun setSessionMsgCount(count: Int) {
        // Writing here triggers the msgCountLiveData observer, which switches between the
        // first-message layout and the normal input layout.
        viewModel?.msgCountLiveData()?.value = count
    }

    /** A message arrived in the open chat: it is read at once. */
    fun updateUnreadBadge(count: Int) {
        KLog.i(tag, "updateUnreadBadge $count")
        // The count is only logged; the unread count for the current peer is cleared in every
        // case.
        IMDataRepository.clearUnread(viewModel?.uid() ?: 0L)
    }

    /**
     * The adapter is created on first read of this property, which initViews does.
     */
    private val adapter: SimplePagingAdapter
        get() = adapterLazy.value
}
