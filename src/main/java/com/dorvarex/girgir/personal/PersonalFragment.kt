/*
 * Drives the personal tab screen: initViews binds the static entries to web pages, relationship
 * lists, wallet, settings and verification screens, and initData subscribes to LiveData from
 * PersonalViewModel, ProfileViewModel and the user service, rewriting views whenever data arrives.
 * onTabSelect and onResume fire the requests (tab data, relationship counts, account info, user
 * info, mission info) whose results come back through those observers. The nested observers
 * re-render the profile header and the guild and dashboard entries. The two switch listeners route
 * the auto-hello and show-index toggles either to a confirmation dialog or straight to a sync
 * call, whose failure flips the switch back. Fields such as currentUid, needProfileRefresh,
 * identificationStatus and lastTaskCompleteTime carry state from one callback to the next.
 */
package com.dorvarex.girgir.personal

import com.dorvarex.girgir.personal.initInviteFriends as applyInviteFriendsConfig
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.api.IPersonalConfig
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.bean.ApiUrls
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.util.NumberFormatter
import com.dorvarex.girgir.commonresource.widget.CompleteProgressBar
import com.dorvarex.girgir.faceidentify.api.IFaceIdentifyService
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.TypefaceUtils
import com.dorvarex.girgir.framework.widget.clickWithTrigger
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.personal.activity.RelationShipActivity
import com.dorvarex.girgir.personal.activity.SettingActivity
import com.dorvarex.girgir.personal.bean.PersonTabConfig
import com.dorvarex.girgir.personal.dialog.AutoHelloExplainDialog
import com.dorvarex.girgir.personal.dialog.PayChatShowIndexDialog
import com.dorvarex.girgir.personal.impl.PersonalConfigImpl
import com.dorvarex.girgir.personal.viewmodel.PersonalViewModel
import com.dorvarex.girgir.profile.ProfileViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.MissionInfoUpdateMessage
import com.dorvarex.girgir.profile.edit.ProfileEditActivity
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.jxenternet.honeylove.R
import com.yy.hiidostatis.defs.obj.Property

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.androidex.basedialogfragment.callback.DialogCustomCallback

import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtils
import tv.athena.util.pref.CommonPref
import tv.athena.util.toast.ToastHelper
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.bean.AvatarStatus
import com.dorvarex.girgir.commonresource.widget.UserTagsView
import com.dorvarex.girgir.framework.util.TimeUtils as AgeCalculator
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.dialog.ImageDetailDialog
import com.dorvarex.girgir.framework.widget.setOnClickAction
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.personal.dialog.CloseAutoHelloTipsDialog
import com.dorvarex.girgir.personal.dialog.CloseShowIndexTipsDialog
import tv.athena.util.AppContext

/**
 * @Description: mine tab fragment
 */
class PersonalFragment : AbsBaseFragment() {
    /**
     * Created in initViews; every use goes through ?., so any call made before that point does
     * nothing.
     */
    private var profileViewModel: ProfileViewModel? = null
    /**
     * Uid from the last non-null user-info callback in initData. 0 means none has been seen yet,
     * so the first callback never counts as an account switch.
     */
    private var currentUid = 0L
    /**
     * Created in initViews alongside profileViewModel. Like that field, any use made earlier
     * silently does nothing.
     */
    private var personalViewModel: PersonalViewModel? = null
    /**
     * Wall-clock milliseconds of the last call to completeVerificationTask that got past its 1000
     * ms throttle. It starts at 0, so the first call always passes.
     */
    private var lastTaskCompleteTime = 0L // 记录上次任务完成时间

    /**
     * Supplies the title text and colour that initViews applies to tv_title.
     */
    private val personalConfig: IPersonalConfig = PersonalConfigImpl()

    companion object {
    }

    override fun getLayoutId() = R.layout.fragment_personal

    /**
     * Both view models are obtained with this fragment as owner, so they live as long as the
     * fragment, not the activity. Most entries use clickWithTrigger; ll_topic and, later, the
     * avatar use a plain click listener instead.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        personalViewModel = ViewModelProvider(this).get(PersonalViewModel::class.java)
        profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)

        // Title text and colour come from personalConfig rather than the layout.
        requireView().findViewById<TextView>(R.id.tv_title).text = personalConfig.titleInfo.title
        requireView().findViewById<TextView>(R.id.tv_title).setTextColor(personalConfig.titleInfo.textColor)

        // The pay-level entry opens a web page and then reports an analytics event in the same
        // chain.
        requireView().findViewById<LinearLayout>(R.id.ll_pay_level).clickWithTrigger {
            Axis.getService(IWebViewService::class.java)?.startBaseWebView(requireActivity(), ApiUrls.getPayLevelUrl()).also {
                Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "13")
            }
        }

        // In teenager mode the click only shows a toast and returns before the event is sent and
        // before handleVipClick runs.
        requireView().findViewById<LinearLayout>(R.id.ll_vip).clickWithTrigger {
            val teenagerService = Axis.getService(ITeenagerService::class.java)
            if (teenagerService?.isTeenagerMode() == true) {
                ToastHelper.showToast(R.string.teenager_in_teenager_mode_tips)
                return@clickWithTrigger
            }
            Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "8")
            handleVipClick()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_friends).clickWithTrigger {
            Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "2")
            // The three relationship entries pass the same first argument (1) and differ only in
            // the third (3, 1, 2), plus their event codes.
            RelationShipActivity.showRelationShipActivity(requireActivity(), 1, 3)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_following).clickWithTrigger {
            Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "3")
            RelationShipActivity.showRelationShipActivity(requireActivity(), 1, 1)
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_followers).clickWithTrigger {
            Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "4")
            RelationShipActivity.showRelationShipActivity(requireActivity(), 1, 2)
            // Opening the followers list hides the red dot and clears the per-uid flag. After
            // that, initData shows the dot again only when the follower count grows past the
            // stored number.
            requireView().findViewById<View>(R.id.view_followers_tips).visibility = View.GONE
            CommonPref.instance()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + AuthHelper.getUid(), false)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_feedback).clickWithTrigger {
            Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "9")
            Axis.getService(IFeedbackLogService::class.java)?.toFeedback(requireActivity(), 0)
        }

        // 客服 kefu
        requireView().findViewById<LinearLayout>(R.id.ll_customer_service).clickWithTrigger {
            Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "20")
            Axis.getService(IFeedbackLogService::class.java)?.toKefu(requireActivity())
        }

        requireView().findViewById<LinearLayout>(R.id.ll_setting).clickWithTrigger {
            Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "10")
            openActivity(SettingActivity::class.java)
        }

        //话题
        requireView().findViewById<LinearLayout>(R.id.ll_topic).setOnClickListener {
            Axis.getService(IIMChatService::class.java)?.startTopicActivity(requireContext(), 2)
            Axis.getService(IHiido::class.java)?.sendEvent("30301", "0005", "")
        }

        // The listener is a stateless singleton that only logs scroll positions.
        requireView().findViewById<NestedScrollView>(R.id.nsv_main).setOnScrollChangeListener(
            ScrollChangeListener
        )

        // 个人信息区域
        requireView().findViewById<ConstraintLayout>(R.id.cl_to_profile).clickWithTrigger {
            // The whole header area and the progress bar below both open the profile editor for
            // the logged-in uid.
            Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "1")
            // 进入个人信息填写页
            Axis.getService(IUserService::class.java)?.showEditProfile(AuthHelper.getUid(), context = activity)
        }

        // 进度条区域
        requireView().findViewById<CompleteProgressBar>(R.id.cpb_progress).clickWithTrigger {
            // 进入个人信息填写页
            Axis.getService(IUserService::class.java)?.showEditProfile(AuthHelper.getUid(), context = activity)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_identification).clickWithTrigger {
            // 进入认证页
            Axis.getService(ICertificationService::class.java)?.toCertificationPage(requireActivity())
        }

        // The face-identify page is blocked while a one-to-one video call is active, and a toast
        // is shown instead.
        requireView().findViewById<LinearLayout>(R.id.ll_face_identify).clickWithTrigger{
            // 如果正在视频通话中不能进行视频认证
            val isIn1v1 = Axis.getService(IVideoChatService::class.java)?.isIn1v1Function()
            if (AccountStateHelper.isTrue(isIn1v1)) {
                ToastUtil.showToast("正在通话中，此功能暂无法使用")
            } else {
                Axis.getService(IFaceIdentifyService::class.java)?.toFaceIdentifyPage(activity, IFaceIdentifyService.From.ME)
            }
        }

        // Registers UserInfoObserver, which repaints the header every time the current user's info
        // changes.
        observeUserInfo()

        // The progress bar is hidden right after its click handler is bound. The progress observer
        // in initData only feeds it data and never touches its visibility.
        requireView().findViewById<CompleteProgressBar>(R.id.cpb_progress).visibility = View.GONE

        //点击充值
        requireView().findViewById<RelativeLayout>(R.id.ll_charge).clickWithTrigger {
            // The charge and income entries open the same wallet screen, with 0 and 1 as the
            // second argument.
            Axis.getService(IPayUIService::class.java)?.toWallActivity(activity, 0)
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_income).clickWithTrigger {
            Axis.getService(IPayUIService::class.java)?.toWallActivity(activity, 1)
        }

        //商城入口
        initFindYouMallItem()
        //家族入口
        initFamilyMallItem()
        //邀请好友
        if (Axis.getService(IHiido::class.java)?.getChannel() != "kuaishouss") {
            // The invite entry is set up for every channel except the one compared here. For that
            // channel, its layout keeps whatever visibility it has by default.
            initInviteFriends()
        }

        //利润模式的老哥，展示“查看我的主页信息”
        requireView().findViewById<LinearLayout>(R.id.take_profile_profit).clickWithTrigger {
            // The visibility of this entry is managed elsewhere: by the mission-info observer and
            // by the account-switch branch in initData.
            Axis.getService(IHiido::class.java)?.sendEvent("30301", "0006")
            val dialogIntent = Intent(getContext(), ProfileEditActivity::class.java)
            dialogIntent.putExtra("profile_profit_enable", true)
            startActivity(dialogIntent)
        }
    }

    /**
     * Shows the task-center row only when the config has a task item, current user info is
     * available, the gender is 0 and the URL is non-empty. If the config item or the user info is
     * missing, it returns without changing the row's visibility. UserInfoObserver calls this on
     * every update, so the click handler is rebound each time.
     */
    private fun initTaskCenterItem() {
        val personTabConfig = AppConfigV2.getConfig<PersonTabConfig>(
            AppConfigKey.PERSON_TAB_CONFIG,
            PersonTabConfig::class.java
        )
        val item = personTabConfig?.taskCenterItem
        if (item != null) {
            // Reading the config again on each call means a newly fetched PERSON_TAB_CONFIG takes
            // effect on the next user-info update.
            KLog.i("PersonalFragment", "task center item url = ${item.jumpUrl}")
            // 不是老哥模式的用户，不展示
            val userInfo = Axis.getService(IUserService::class.java)?.getCurrentUserInfo() ?: return
            if (userInfo.gender == 0) {
                if (!TextUtils.isEmpty(item.jumpUrl)) {
                    requireView().findViewById<LinearLayout>(R.id.ll_task_center).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_task_center)
                        .clickWithTrigger {
                            Axis.getService(IWebViewService::class.java)
                                ?.startBaseWebView(requireActivity(), item.jumpUrl ?: "")
                        }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_task_center).visibility = View.GONE
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_task_center).visibility = View.GONE

            }
        }
    }

    /**
     * The alias lets this body call the package-level initInviteFriends rather than this
     * same-named member. Running it inside lifecycleScope ties the coroutine to the fragment and
     * cancels it when the fragment is destroyed.
     */
    private fun initInviteFriends() {
        lifecycleScope.launch(Dispatchers.Main) {
            applyInviteFriendsConfig()
        }
        // The click binding runs right after launch, without waiting for the config coroutine to
        // finish.
        view?.findViewById<LinearLayout>(R.id.ll_invite_friends)?.clickWithTrigger {
            Axis.getService(IWebViewService::class.java)?.startBaseWebView(requireActivity(), ApiUrls.getInviteUrl())
            Axis.getService(IHiido::class.java)?.sendEvent("30301", "0002", "")
        }
    }

    /**
     * 开启或者关闭私聊被搜
     */
    private fun syncShowIndex(open: Boolean) {
        // Sends 1 or 0 to the view model; the callback's boolean reports success. On failure the
        // switch is set back to !open. That assignment re-fires ShowIndexSwitchListener, which
        // then finds the switch matching isShowIndexOpen (if the view model still reports the old
        // value) and does nothing.
        this.personalViewModel?.updateShowIndex(if (open) 1 else 0) {
            if (!it) {
                ToastHelper.showToast("保存失败")
                //恢复 switch状态
                view?.findViewById<Switch>(R.id.show_index_switch)?.isChecked = !open
                return@updateShowIndex
            }
            ToastUtil.showToast(getString(if (open) R.string.show_index_open_tips else R.string.show_index_close_tips))
            // Both toggles send the same event id, 30301/0001, with "1" for on and "2" for off, so
            // the two switches cannot be told apart in this event.
            Axis.getService(IHiido::class.java)?.sendEvent("30301", "0001", if (open) "1" else "2")
        }
    }

    /**
     * 开启或者关闭自动打招呼
     */
    private fun syncAutoHello(open: Boolean) {
        // Same flow as syncShowIndex, but for the auto-hello setting and auto_hello_switch. A
        // failure toasts and restores the switch to !open.
        this.personalViewModel?.updateAutoHello(if (open) 1 else 0) {
            if (!it) {
                ToastHelper.showToast("保存失败")
                //恢复 switch状态
                view?.findViewById<Switch>(R.id.auto_hello_switch)?.isChecked = !open
                return@updateAutoHello
            }
            ToastUtil.showToast(getString(if (open) R.string.auto_hello_open_tips else R.string.auto_hello_close_tips))
            Axis.getService(IHiido::class.java)?.sendEvent("30301", "0001", if (open) "1" else "2")
        }
    }

    /**
     * Receives the result of CloseAutoHelloTipsDialog, matched by tag, which
     * AutoHelloSwitchListener shows when the user tries to turn off an open auto-hello.
     */
    @DialogCustomCallback(tag = "CloseAutoHelloTipsDialog", type = "")
    fun onAutoHelloClickCallback(isConfirm: Boolean) {
        Log.i("PersonalFragment", "onAutoHelloClickCallback. isConfirm = $isConfirm")
        // On cancel, the switch is set back on. The listener re-fires, sees the switch equal to
        // isAutoHelloOpen (true), and stops, so nothing is sent.
        if (!isConfirm) {
            //取消关闭打招呼, 恢复switch状态
            view?.findViewById<Switch>(R.id.auto_hello_switch)?.isChecked = true
            return
        }
        this.syncAutoHello(false)
    }


    /**
     * Receives the result of CloseShowIndexTipsDialog, which ShowIndexSwitchListener opens before
     * show-index is turned off.
     */
    @DialogCustomCallback(tag = "CloseShowIndexTipsDialog", type = "")
    fun onShowIndexTipsClickCallback(isConfirm: Boolean) {
        Log.i("PersonalFragment", "onShowIndexTipsClickCallback. isConfirm = $isConfirm")
        if (!isConfirm) {
            //取消关闭私聊被搜, 恢复switch状态
            view?.findViewById<Switch>(R.id.show_index_switch)?.isChecked = true
            return
        }
        // Only a confirmed dialog reaches the server call. A cancelled one just restores the
        // switch.
        syncShowIndex(false)
    }

    /**
     * 展示“私聊被搜（被优先推荐）”权益入口
     */
    private fun initShowIndexItem() {
        // Can run many times, from the show-index LiveData and from every qualifying user-info
        // update, so each step has to be repeatable.
        view?.findViewById<ConstraintLayout>(R.id.ll_show_index)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.show_index_explain)?.clickWithTrigger {
            PayChatShowIndexDialog.show(context)
        }
        view?.findViewById<Switch>(R.id.show_index_switch)?.apply {
            // The checked state is set before the new listener is attached. Any listener left from
            // an earlier call still fires here, but it compares the switch with the same
            // view-model value it was just set to, so it does nothing.
            this.isChecked  = personalViewModel?.isShowIndexOpen() ?: false
            setOnCheckedChangeListener(ShowIndexSwitchListener(this, this@PersonalFragment))
        }
    }

    /**
     * 展示“自动打招呼”权益入口
     */
    private fun initAutoHelloItem() {
        // Repeatable in the same way as initShowIndexItem, for the auto-hello row.
        view?.findViewById<ConstraintLayout>(R.id.ll_auto_hello)?.visibility = View.VISIBLE


        view?.findViewById<ImageView>(R.id.auto_hello_explain)?.clickWithTrigger { AutoHelloExplainDialog.show(context) }

        view?.findViewById<Switch>(R.id.auto_hello_switch)?.apply {
            // The switch is synced to isAutoHelloOpen first, so installing the fresh listener
            // afterwards triggers no server call.
            this.isChecked  = personalViewModel?.isAutoHelloOpen() ?: false
            setOnCheckedChangeListener(AutoHelloSwitchListener(this, this@PersonalFragment))
        }
    }

    /**
     * The mall row is shown only if the config exists and its mall URL is non-empty. The URL is
     * captured when this runs, so a later config change needs another call.
     */
    private fun initFindYouMallItem() {
        val personTabConfig = AppConfigV2.getConfig<PersonTabConfig>(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        val jumpUrl = personTabConfig?.mallItem?.jumpUrl?:""
        if (personTabConfig != null && !TextUtils.isEmpty(jumpUrl)){
            requireView().findViewById<LinearLayout>(R.id.ll_mall).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_mall).clickWithTrigger {
                Axis.getService(IWebViewService::class.java)?.startBaseWebView(requireActivity(), jumpUrl)
                Axis.getService(IHiido::class.java)?.sendEvent("20201", "0001", "14")
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_mall).visibility = View.GONE
        }
    }

    /**
     * Same rule as the mall row, for the family entry, but no analytics event is sent on click.
     */
    private fun initFamilyMallItem() {
        val personTabConfig = AppConfigV2.getConfig<PersonTabConfig>(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        val jumpUrl = personTabConfig?.familyItem?.jumpUrl?:""
        if (personTabConfig != null && !TextUtils.isEmpty(jumpUrl)){
            requireView().findViewById<LinearLayout>(R.id.ll_family).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_family).clickWithTrigger {
                Axis.getService(IWebViewService::class.java)?.startBaseWebView(requireActivity(), jumpUrl)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_family).visibility = View.GONE
        }
    }

    /**
     * Checks run in this order: network first (toast and stop), then login (go to login and stop),
     * then the VIP page with the personal-tab source.
     */
    private fun handleVipClick() {
        if (!NetworkUtils.isNetworkAvailable(requireActivity())) {
            ToastUtil.showToast(R.string.network_error)
            return
        }
        if (!AuthHelper.isLogin()) {
            val loginService = Axis.getService(ILoginService::class.java)
            loginService?.toLoginActivity2(requireActivity())
            return
        }
        Axis.getService(IVipUIService::class.java)?.toVip(activity, IVipUIService.FromType.TYPE_PERSONAL)
    }

    /**
     * Runs on every resume, not only when the tab is selected, so each step here must tolerate
     * repetition.
     */
    override fun onResume() {
        super.onResume()
        KLog.i("PersonalFragment", "onResume")
        // The settings banner is visible only while the avatar review has not passed (set by
        // UserInfoObserver), so this exposure event is re-sent on each resume in that state.
        if (requireView().findViewById<FrameLayout>(R.id.fl_update_header_settings).visibility == View.VISIBLE) {
            val ppt = Property()
            ppt.putString("key3", "4")//4 - 个人首页
            Axis.getService(IHiido::class.java)?.sendEvent("21201", "0001", ppt)
        }
        // Relationship counts are refreshed here only once mission data exists. onTabSelect covers
        // the opposite case, where mission data is still null.
        if (profileViewModel?.getPersonaldataMissionResp() != null) {
            personalViewModel?.queryRelationshipStatistics()
        }

        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.apply {
            // Only after initData's first profile refresh (needProfileRefresh false) and only for
            // gender 0 does a resume re-check identity and re-query mission info.
            if (gender == 0 && !needProfileRefresh) {
                checkIdentityStatus()
                profileViewModel?.queryPersonaldataMissionInfo()
            }
        }
    }

    private fun checkIdentityStatus() {
        // Acts only when the mission response explicitly reports the avatar task as unfinished. A
        // null response or a null isFinish skips it.
        val isAvatarFinish = profileViewModel?.getPersonaldataMissionResp()?.realpersonAvatar?.isFinish
        if (false == isAvatarFinish) {
            // The task is completed only when the current user's identificationStatus is exactly
            // 1.
            val identified = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.identificationStatus == 1
            KLog.i("PersonalFragment", "checkIdentityStatus $identified")
            if (identified) {
                completeVerificationTask()
            }
        }
    }

    /**
     * Marks the real-person-avatar mission as done for gender-0 users whose task is still open,
     * then re-queries mission info on success. A failure is ignored.
     */
    private fun completeVerificationTask() {
        val currentTime = System.currentTimeMillis()
        KLog.i("PersonalFragment", "completeVerificationTask $currentTime , $lastTaskCompleteTime")
        // 防止短时间内重复提交
        if (currentTime - lastTaskCompleteTime < 1000) {
            // Example: calls at 5000 and 5600 ms mean the second is dropped (600 < 1000), while a
            // call at 6100 passes (1100).
            return
        }
        // The timestamp is updated before the user and mission checks. A call that passes the
        // throttle but ends up doing nothing still starts a new 1000 ms window.
        lastTaskCompleteTime = currentTime
        val userInfo = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
        if (userInfo != null && userInfo.gender == 0) {
            // This reads the LiveData value from getPersonaldataMissionInfo, while
            // checkIdentityStatus reads getPersonaldataMissionResp.
            val realpersonAvatar = profileViewModel?.getPersonaldataMissionInfo()?.value?.realpersonAvatar
            if (realpersonAvatar != null && !realpersonAvatar.isFinish) {
                profileViewModel?.apply {
                    val missionId = getPersonaldataMissionInfo().value?.realpersonAvatar?.missionId
                    val missionType = getPersonaldataMissionInfo().value?.realpersonAvatar?.missionType
                    // The id and type are passed through as read and may be null when the LiveData
                    // value is missing.
                    completeMission(missionId, missionType, object : IDataCallback<Boolean> {
                        override fun onDataLoaded(result: Boolean) {
                            queryPersonaldataMissionInfo()
                        }

                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        }
                    })
                }
            }
        }
    }

    private fun openActivity(clazz: Class<*>) {
        startActivity(Intent(activity, clazz))
    }

    /**
     * Stays true until the first gender-0 user-info callback in initData queries mission info.
     * Until then, onResume skips its identity and mission checks.
     */
    private var needProfileRefresh = true
    /**
     * Last identificationStatus recorded by initData's user observer. -1 until the first callback,
     * so any first value of 1 counts as a change.
     */
    private var identificationStatus = -1
    /**
     * Registration is tied to this fragment as lifecycle owner. initData registers a second
     * observer on the same source.
     */
    private fun observeUserInfo() {
        Axis.getService(IUserService::class.java)?.observeCurrentUserInfo(this, UserInfoObserver(this))
    }

    /**
     * Wires all LiveData observers to this fragment. The views only show data after the requests
     * from onTabSelect, onResume or the user observer deliver results.
     */
    override fun initData() {
        personalViewModel?.getRelationshipStatisticsData()?.observe(this) {
            KLog.i("PersonalFragment", "RelationshipStatisticsData,data:$it")
            // The DIN typeface is re-applied on every emission, before the null check, so it is
            // set even when the counts fall back to "0".
            view?.findViewById<TextView>(R.id.tv_friends)?.typeface = TypefaceUtils.getTypeface("DINCond-Black.otf")
            view?.findViewById<TextView>(R.id.tv_following)?.typeface = TypefaceUtils.getTypeface("DINCond-Black.otf")
            view?.findViewById<TextView>(R.id.tv_followers)?.typeface = TypefaceUtils.getTypeface("DINCond-Black.otf")
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tv_friends).text = it.relationshipStatisticsInfo.duplexRelationshipNum.toString()
                requireView().findViewById<TextView>(R.id.tv_following).text = it.relationshipStatisticsInfo.singleActiceNum.toString()
                requireView().findViewById<TextView>(R.id.tv_followers).text = it.relationshipStatisticsInfo.singlePassiveNum.toString()


                // Both prefs are keyed by the current uid, so each account keeps its own follower
                // baseline and dot flag. The baseline defaults to 0, so any follower count above 0
                // on first load shows the dot.
                val preFollowers = CommonPref.instance()?.getLong("PREF_FOLLOWERS_NUMS_" + AuthHelper.getUid(), 0L) ?: 0L
                val prefShowTip = CommonPref.instance()?.getBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + AuthHelper.getUid(), false) ?: false

                // Example: stored 10, new 12 means the dot is shown, the flag is set and 12 is
                // stored. A later 12 is not greater, but the flag keeps the dot until the
                // followers entry is clicked.
                if (prefShowTip || it.relationshipStatisticsInfo.singlePassiveNum > preFollowers) {
                    requireView().findViewById<View>(R.id.view_followers_tips).visibility = View.VISIBLE
                    CommonPref.instance()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + AuthHelper.getUid(), true)
                }

                // The baseline is rewritten on any change, including a drop. A fall from 12 to 8
                // stores 8, so a later 9 lights the dot again.
                if (it.relationshipStatisticsInfo.singlePassiveNum != preFollowers) {
                    CommonPref.instance()?.putLong("PREF_FOLLOWERS_NUMS_" + AuthHelper.getUid(), it.relationshipStatisticsInfo.singlePassiveNum)
                }

            } else {
                requireView().findViewById<TextView>(R.id.tv_friends).text = "0"
                requireView().findViewById<TextView>(R.id.tv_following).text = "0"
                requireView().findViewById<TextView>(R.id.tv_followers).text = "0"
            }
        }

        // Bound to this fragment's lifecycle, so these observers are removed when the fragment
        // is destroyed.
        this.let { owner ->
            Axis.getService(IUserService::class.java)?.observeCurrentUserInfo(owner) { userInfo ->
                if (userInfo != null) {
                    // A non-null uid that differs from a previously seen one means the account
                    // changed. Profit-entry rules are re-applied and the cached mission data is
                    // reset.
                    if (currentUid != 0L && currentUid != userInfo.uid) {
                        KLog.i("PersonalFragment", "user changed,old $currentUid , new ${userInfo.uid}")
                        if (userInfo.gender != 0) {
                            view?.findViewById<LinearLayout>(R.id.take_profile_profit)?.visibility = View.GONE
                        }
                        // 7*24*3600*1000 is 604,800,000, which fits in an Int, and is compared
                        // with System.currentTimeMillis(). A createTime of 0 or less skips the age
                        // check.
                        val createTime = userInfo.createTime
                        val currentTime = System.currentTimeMillis()
                        // 注册时间大于1周
                        if (currentTime - createTime > 7*24*3600*1000 && createTime>0) {
                            KLog.i("PersonalFragment","currentTime $currentTime -- createTime $createTime")
                            view?.findViewById<LinearLayout>(R.id.take_profile_profit)?.visibility = View.GONE
                        }
                        profileViewModel?.resetMissionData()
                    }
                    // Recorded after the switch check, so the next callback compares against this
                    // uid.
                    currentUid = userInfo.uid
                    // The status is read from the service's current user info, not from the
                    // callback argument. A change to 1 (for example from -1 or 0) triggers
                    // checkIdentityStatus; a repeated 1 does not. Every non-null status, not only
                    // 1, is stored for the next comparison.
                    Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.identificationStatus?.apply {
                        if (1 == this && identificationStatus!= this) {
                            KLog.i("PersonalFragment","identityStatus changed ${identificationStatus}")
                            checkIdentityStatus()
                        }
                    }?.let { identificationStatus = it }

                    // Mission info is queried only once here, for gender 0. After that, onResume
                    // takes over the re-queries.
                    if (userInfo.gender == 0 && needProfileRefresh) {
                        needProfileRefresh = false
                        profileViewModel?.queryPersonaldataMissionInfo()
                    }
                    // Progress info is requested on every user-info emission, which feeds the
                    // observer below.
                    profileViewModel?.queryMissionProgressInfo()
                }
            }
            // setupData runs only for a non-null response, but setProgress always runs, with the
            // user's completeness or 0.
            profileViewModel?.getMissionProgressInfo()?.observe(owner) { progressInfoResp ->
                if (progressInfoResp != null) {
                    view?.findViewById<CompleteProgressBar>(R.id.cpb_progress)?.setupData(progressInfoResp)
                }
                val progress = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.completeness ?: 0
                // requireView throws if the fragment has no view at that moment. The catch keeps
                // that from crashing the observer.
                try {
                    requireView().findViewById<CompleteProgressBar>(R.id.cpb_progress).setProgress(progress)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The balance fields get the DIN typeface once here, not on each account update.
        requireView().findViewById<TextView>(R.id.tv_revenue_charge).typeface = TypefaceUtils.getTypeface("DINCond-Black.otf")
        requireView().findViewById<TextView>(R.id.tv_revenue_income).typeface = TypefaceUtils.getTypeface("DINCond-Black.otf")

        //监听货币类资产变化
        personalViewModel?.getAccountData()?.observe(this) {
            // Shown balances are amount minus freezed. Income is then divided by 1000.0f, so
            // amount 25000 with freezed 5000 gives 20.0 for formatIncome. A missing account shows
            // "0".
            it?.let { accountData ->
                requireView().findViewById<TextView>(R.id.tv_revenue_charge).text =
                    accountData.chargeAccount?.let { info -> NumberFormatter.formatAmount(info.amount - info.freezed) } ?: "0"
                requireView().findViewById<TextView>(R.id.tv_charge).text = getString(R.string.personal_charge)
                requireView().findViewById<TextView>(R.id.tv_revenue_income).text =
                    accountData.incomeAccount?.let { info -> NumberFormatter.formatIncome((info.amount - info.freezed) / 1000.0f) } ?: "0"
                val incomeAccount = accountData.incomeAccount
                // The income tip appears only when there is an income account, the spendable
                // amount is over withdrawLimit and ll_income is visible. ll_income's visibility is
                // set per gender by UserInfoObserver, so the result depends on which update came
                // last.
                requireView().findViewById<TextView>(R.id.tv_income_tips).visibility = if (incomeAccount != null
                    && NumberFormatter.isOverLimit(incomeAccount.amount - incomeAccount.freezed, accountData.withdrawLimit)
                    && requireView().findViewById<RelativeLayout>(R.id.ll_income).visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
        }

        // Any non-null auto-hello item shows the row. Unlike UserInfoObserver, this path does not
        // check gender or userType.
        personalViewModel?.getAutoHelloItem()?.observe(this) {
            if (it != null) {
                initAutoHelloItem()
            }
        }
        // Same as the auto-hello observer, for the show-index row.
        personalViewModel?.getShowIndexItem()?.observe(this) {
            if (it != null) {
                initShowIndexItem()
            }
        }
        // Observers are created with a reference to this fragment and are bound to its lifecycle.
        personalViewModel?.getGuildItem()?.observe(this, GuildObserver(this))
        personalViewModel?.getDashboardItem()?.observe(this, DashboardObserver(this))


        // Each non-null mission response is first broadcast through Sly, whatever its code.
        profileViewModel?.getPersonaldataMissionInfo()?.observe(this) {
            if (it != null) {
                // 广播任务信息更新
                Sly.postMessage(MissionInfoUpdateMessage(it))
                // With code 0, the profit entry stays visible until all five parts (real-person
                // avatar, about-me, photo wall, interests, personalities) are finished. Any other
                // code hides it.
                if (it.code == 0) {
                    val isFinish = it.realpersonAvatar.isFinish && it.aboutme.isFinish
                        && it.photowall.isFinish && it.interests.isFinish
                        && it.personalities.isFinish
                    view?.findViewById<LinearLayout>(R.id.take_profile_profit)?.visibility = if (isFinish) View.GONE else View.VISIBLE
                } else {
                    view?.findViewById<LinearLayout>(R.id.take_profile_profit)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Runs when this tab is selected and fires the requests whose results reach the observers set
     * up in initData.
     */
    override fun onTabSelect() {
        KLog.i("PersonalFragment", "onTabSelect")
        Axis.getService(IHiido::class.java)?.sendEvent("20101", "0002", "4")
        this.personalViewModel?.requestTabData()
        // Complements onResume: relationship counts are queried here only while no mission
        // response exists yet.
        if (profileViewModel?.getPersonaldataMissionResp() == null) {
            personalViewModel?.queryRelationshipStatistics()
        }
        personalViewModel?.queryAccountInfo()
        // The full user-info request refreshes both user observers, and through them the header,
        // the entries and the mission queries.
        Axis.getService(IUserService::class.java)?.requestUserInfo(AuthHelper.getUid(), null, IUserService.DataType.ALL_INFO)
    }

    /**
     * Tag string returned to the base fragment.
     */
    override fun getTags() = "PersonalFragment"

    // Entry points the nested observers and listeners below call.
    private fun personalViewModel() = personalViewModel
    private fun callInitAutoHelloItem() = initAutoHelloItem()
    private fun callInitShowIndexItem() = initShowIndexItem()
    private fun callInitTaskCenterItem() = initTaskCenterItem()
    private fun callSyncAutoHello(open: Boolean) = syncAutoHello(open)
    private fun callSyncShowIndex(open: Boolean) = syncShowIndex(open)

    /**
     * Keeps no state, so a single object instance serves as the listener and only logs positions.
     */
    object ScrollChangeListener : NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(
            v: NestedScrollView?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            Math.abs(scrollY)
            KLog.i("PersonalFragment", "setOnScrollChangeListener() $scrollX, $scrollY, $oldScrollX, $oldScrollY")
        }
    }

    /**
     * Repaints the header and the gender-dependent entries from each user-info emission. A null
     * emission changes nothing.
     */
    class UserInfoObserver(private val fragment: PersonalFragment) : Observer<GirgirUser.UserInfo?> {
        override fun onChanged(userInfo: GirgirUser.UserInfo?) {
            updateUserInfo(userInfo)
        }

        private fun updateUserInfo(userInfo: GirgirUser.UserInfo?) {
            KLog.i("PersonalFragment", "updateUserInfo,userInfo:$userInfo")
            // The frame URL is that of the first avatar frame, or "" when the list is null or
            // empty.
            userInfo?.also { userInfo ->
                fragment.requireView().findViewById<AvatarView>(R.id.personal_civ_avatar).updateAvatarAndFrameUrl(
                    userInfo.avatarUrl,
                    if (userInfo.avatarFrames.isNullOrEmpty()) "" else userInfo.avatarFrames?.get(0)?.frameUrl
                )

                // The avatar review state, settings banner and divider are updated only when the
                // shown uid equals AuthHelper.getUid(); for any other user they keep whatever they showed
                // before.
                if (AuthHelper.getUid() == userInfo.uid){
                    // A missing service or user info counts as passedStatus, so the banner stays
                    // hidden in that case.
                    val userService = Axis.getService(IUserService::class.java)
                    val avatarStatus =
                        userService?.getCurrentUserInfo()?.avatarStatus ?: AvatarStatus.passedStatus()
                    fragment.view?.findViewById<AvatarView>(R.id.personal_civ_avatar)?.updateHeaderCheckState(
                        avatarStatus == AvatarStatus.passedStatus()
                    )
                    // Not passed: the settings banner is VISIBLE and the divider GONE. Passed: the
                    // banner is GONE and the divider INVISIBLE, still taking its space.
                    fragment.view
                        ?.findViewById<FrameLayout>(R.id.fl_update_header_settings)
                        ?.visibility = if (avatarStatus == AvatarStatus.passedStatus()
                    ) View.GONE else View.VISIBLE
                    fragment.view?.findViewById<View>(R.id.splite_line)?.visibility =
                        if (avatarStatus == AvatarStatus.passedStatus()
                        ) View.INVISIBLE else View.GONE

                    // For a pending or failed avatar, this sends the banner exposure event and
                    // binds the tip text to open the profile editor at its avatar section.
                    if (avatarStatus != AvatarStatus.passedStatus()) {
                        val map = Property()
                        map.putString("key3", "4")
                        Axis.getService(IHiido::class.java)?.sendEvent("21201", "0001", map)
                        fragment.requireView().findViewById<TextView>(R.id.settings_tips_notice)
                            .setOnClickListener {
                                Axis.getService(
                                    IPersonalService::class.java
                                )?.gotoProfileEditor(fragment.activity as FragmentActivity,
                                    "9",
                                    "avatar", "4")
                            }
                    }
                }

                // Rebound on every update so the detail dialog opens the latest avatarUrl. Nothing
                // happens if the fragment has no context.
                fragment.requireView().findViewById<AvatarView>(R.id.personal_civ_avatar)
                    .setOnClickListener {
                        fragment.context?.let{
                            ImageDetailDialog.newInstance(userInfo.avatarUrl, true).show(it)
                        }
                    }

                // The name colour picks between two fixed colour ids, depending on whether
                // vipLevelInfo is non-null.
                fragment.requireView().findViewById<TextView>(R.id.tv_name).text = userInfo.nickName
                // name colour depends on whether the user has VIP level info
                fragment.requireView().findViewById<TextView>(R.id.tv_name)
                    .setTextColor(if (userInfo.vipLevelInfo != null) ContextCompat.getColor(
                        AppContext.getContext(),
                        2131034776) else ContextCompat.getColor(
                        AppContext.getContext(),
                        2131034705))
                // The age shown is derived from birthday on every update.
                fragment.requireView().findViewById<TextView>(R.id.tv_age).text = AgeCalculator.getAge(userInfo.birthday).toString()
                // age badge icon and background depend on gender
                if (userInfo.gender == 0) {
                    // Gender 0 shows the topic entry and uses one pair of age icon and background.
                    // Every other gender hides the topic entry and uses the other pair.
                    fragment.requireView().findViewById<LinearLayout>(R.id.ll_topic).visibility = View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.tv_age)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(2131166033, 0, 0, 0)
                    fragment.requireView().findViewById<TextView>(R.id.tv_age)
                        .setBackgroundResource(2131165600)
                } else {
                    fragment.requireView().findViewById<LinearLayout>(R.id.ll_topic).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.tv_age)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(2131166065, 0, 0, 0)
                    fragment.requireView().findViewById<TextView>(R.id.tv_age)
                        .setBackgroundResource(2131165601)
                }
                // An empty city falls back to a fixed string resource.
                fragment.requireView().findViewById<TextView>(R.id.tv_location).text =
                    if (userInfo.city.isEmpty()) fragment.getString(2131689841) else userInfo.city

                // identification tips text and colour per status
                when (userInfo.identificationStatus) {
                    // Only statuses 0 to 3 set the tip text and colour. Any other value leaves the
                    // previous text in place. Statuses 0 and 3 use the same colour.
                    0 -> {
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips).text =
                            fragment.getString(2131690535)
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips)
                            .setTextColor(ContextCompat.getColor(AppContext.getContext(), 2131034736))
                    }
                    1 -> {
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips).text =
                            fragment.getString(2131690534)
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips)
                            .setTextColor(ContextCompat.getColor(AppContext.getContext(), 2131034761))
                    }
                    2 -> {
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips).text =
                            fragment.getString(2131690533)
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips)
                            .setTextColor(ContextCompat.getColor(AppContext.getContext(), 2131034796))
                    }
                    3 -> {
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips).text =
                            fragment.getString(2131690532)
                        fragment.requireView().findViewById<TextView>(R.id.tv_face_identify_tips)
                            .setTextColor(ContextCompat.getColor(AppContext.getContext(), 2131034736))
                    }
                }

                // The tag view is rebuilt from this user info on every update.
                fragment.requireView().findViewById<UserTagsView>(R.id.personal_user_tags).updateData(
                    UserTagsView.TagUIModel.fromUserInfo(userInfo), true, false, false,
                    setOf(UserTagsView.TagType.TYPE_RECOMMEND)
                )

                // The income entry follows one config flag per gender; the flag must equal 1. Any
                // gender other than 0 or 1 hides it.
                when (userInfo.gender) {
                    1 -> {
                        val showIncome = AppConfigV2.getInt(AppConfigKey.SHOW_INCOME_ENTRANCE_MALE) == 1
                        KLog.i("PersonalFragment", "showIncomeMale: $showIncome")
                        fragment.requireView()
                            .findViewById<RelativeLayout>(R.id.ll_income).visibility =
                            if (showIncome) View.VISIBLE else View.GONE
                    }
                    0 -> {
                        val showIncome = AppConfigV2.getInt(AppConfigKey.SHOW_INCOME_ENTRANCE_FEMALE) == 1
                        KLog.i("PersonalFragment", "showIncomeFemale: $showIncome")
                        fragment.requireView()
                            .findViewById<RelativeLayout>(R.id.ll_income).visibility =
                            if (showIncome) View.VISIBLE else View.GONE
                    }
                    else -> {
                        KLog.i("PersonalFragment", "gender error")
                        fragment.requireView()
                            .findViewById<RelativeLayout>(R.id.ll_income).visibility = View.GONE
                    }
                }

                // The auto-hello and show-index rows are set up only for gender 0 with userType 4.
                // All others have both rows hidden.
                if (userInfo.gender == 0
                    && userInfo.userType == 4) {
                    fragment.callInitAutoHelloItem()
                    fragment.callInitShowIndexItem()
                } else {
                    fragment.view?.findViewById<ConstraintLayout>(R.id.ll_auto_hello)?.visibility = View.GONE
                    fragment.view?.findViewById<ConstraintLayout>(R.id.ll_show_index)?.visibility = View.GONE
                }
                // Runs on every user-info emission and applies the gender rule inside
                // initTaskCenterItem.
                fragment.callInitTaskCenterItem()
            }
        }

    }

    /**
     * Shows the guild row with a click action only for a non-empty jumpUrl. A null item or an
     * empty URL hides it.
     */
    class GuildObserver(private val fragment: PersonalFragment) : Observer<PersonTabConfig.JumpItem?> {
        override fun onChanged(item: PersonTabConfig.JumpItem?) {
            updateGuildEntry(item)
        }

        private fun updateGuildEntry(item: PersonTabConfig.JumpItem?) {
            if (item?.jumpUrl?.isNotEmpty() == true) {
                fragment.view?.findViewById<LinearLayout>(R.id.ll_guild)
                    ?.visibility = View.VISIBLE
                fragment.view?.findViewById<LinearLayout>(R.id.ll_guild)?.setOnClickAction {
                    // Only the guild entry sends an event on click; the dashboard entry sends
                    // none.
                    Axis.getService(IHiido::class.java)?.sendEvent("30301", "0003")
                    // Inside this branch, item and its jumpUrl are already known to be non-null
                    // and non-empty.
                    Axis.getService(IWebViewService::class.java)?.open(fragment.requireActivity(),
                        item!!.jumpUrl)
                }
            } else {
                fragment.view?.findViewById<LinearLayout>(R.id.ll_guild)
                    ?.visibility = View.GONE
            }
        }
    }


    /**
     * Same visibility and click rule as GuildObserver, for the dashboard row, but without an
     * analytics event.
     */
    class DashboardObserver(private val fragment: PersonalFragment) : Observer<PersonTabConfig.JumpItem?> {
        override fun onChanged(item: PersonTabConfig.JumpItem?) {
            updateDashboardEntry(item)
        }

        private fun updateDashboardEntry(item: PersonTabConfig.JumpItem?) {
            if (item?.jumpUrl?.isNotEmpty() == true) {
                fragment.view?.findViewById<LinearLayout>(R.id.ll_my_dashboard)
                    ?.visibility = View.VISIBLE
                fragment.view?.findViewById<LinearLayout>(R.id.ll_my_dashboard)?.setOnClickAction {
                    Axis.getService(IWebViewService::class.java)?.open(fragment.requireActivity(),
                        item!!.jumpUrl)
                }
            } else {
                fragment.view?.findViewById<LinearLayout>(R.id.ll_my_dashboard)
                    ?.visibility = View.GONE
            }
        }
    }

    /**
     * The listener is re-created each time initAutoHelloItem runs and holds the switch and the
     * fragment.
     */
    class AutoHelloSwitchListener (private val switchView: Switch, private val fragment: PersonalFragment) : CompoundButton.OnCheckedChangeListener {
        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Acts only when the switch disagrees with the view model, so programmatic resets that
            // restore agreement are ignored. View model on and user unchecks: the confirmation
            // dialog opens. View model off and user checks: auto-hello is synced on at once.
            val isAutoOpen = fragment.personalViewModel()?.isAutoHelloOpen()?:false
            if (switchView.isChecked != isAutoOpen) {
                if (!switchView.isChecked && isAutoOpen) {
                    CloseAutoHelloTipsDialog.show(fragment.context, fragment)
                } else {
                    fragment.callSyncAutoHello(isChecked)
                }
            }
        }

    }

    /**
     * Mirror of AutoHelloSwitchListener for the show-index switch and its dialog.
     */
    class ShowIndexSwitchListener (private val switchView: Switch, private val fragment: PersonalFragment) : CompoundButton.OnCheckedChangeListener {
        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // View model on and switch unchecked: CloseShowIndexTipsDialog opens and the change
            // waits for its callback. Any other mismatch syncs isChecked straight away.
            val isAutoOpen = fragment.personalViewModel()?.isShowIndexOpen()?:false
            if (switchView.isChecked != isAutoOpen) {
                if (!switchView.isChecked && isAutoOpen) {
                    CloseShowIndexTipsDialog.show(fragment.context, fragment)
                } else {
                    fragment.callSyncShowIndex(isChecked)
                }
            }
        }

    }
}
