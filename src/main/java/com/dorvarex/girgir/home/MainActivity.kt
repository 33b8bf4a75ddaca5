/*
 * Runs the app's main screen: a ViewPager of tab fragments under a bottom TabContainer, plus
 * floating windows, queued dialogs and handlers for bus events. onCreate first fixes the tab
 * positions through initTabStatus. initView then builds or restores the fragment observers in
 * initFragment before wiring the tabs in initTab, because both index by those positions. A tab
 * selection in TabContainer goes to fragmentSelect, which records selectedTabPos and notifies the
 * observer at that position. Slower work is deferred to main-looper idle handlers and posted
 * runnables. The @MessageBinding handlers receive events between Sly.subscribe in onCreate and
 * Sly.unSubscribe in onDestroy.
 */
package com.dorvarex.girgir.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.abtest.api.MainTab
import com.dorvarex.girgir.abtest.api.event.ABTestInitedEvent
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.blinddate.VideoChatFrom
import com.dorvarex.girgir.commonresource.util.TimeCatchUtil as TimeCatchHelper
import com.dorvarex.girgir.commonresource.util.TimeCatchType
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.framework.crash.CrashGuard as CrashProtect
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.location.LocationHelper
import com.dorvarex.girgir.framework.platform.BaseActivity as BaseWithResultActivity
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.commonresource.callback.IFragmentObserver
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager as EnvSetting
import com.dorvarex.girgir.framework.util.MainPageStatus
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.framework.util.WindowUtil
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.lifecycle.LifecycleHandler
import com.dorvarex.girgir.framework.widget.adapters.SimpleFragmentPagerAdapter
import com.dorvarex.girgir.framework.widget.tab.TabAdapter
import com.dorvarex.girgir.framework.widget.tab.TabContainer
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.HomeTabNames
import com.dorvarex.girgir.home.api.IHomeConfig
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.bean.FreeVipInfo
import com.dorvarex.girgir.home.config.HomeConfig
import com.dorvarex.girgir.home.data.source.HomeDataSource
import com.dorvarex.girgir.home.dialogs.FaceMaskLiveInviteDialog
import com.dorvarex.girgir.home.dynamic.DynamicFragment
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.home.event.PunishNoticeEvent
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.dorvarex.girgir.home.globalgiftbroadcast.GlobalGiftBroadcastManager
import com.dorvarex.girgir.home.oldfriend.OldFriendDialog
import com.dorvarex.girgir.home.oldfriend.OldFriendDialogQueue
import com.dorvarex.girgir.home.page.home.DiversionDialog
import com.dorvarex.girgir.home.page.home.HomeFragment
import com.dorvarex.girgir.home.page.match.MatchRoomFragment
import com.dorvarex.girgir.home.waiting.WaitingDialogManager
import com.dorvarex.girgir.home.widget.MiniRoomFloatView
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import com.dorvarex.girgir.schemalaunch.IChannelService
import com.dorvarex.girgir.service.request.BroadcastGroupRequest
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.dorvarex.girgir.teenager.api.TeenagerModeState
import com.dorvarex.girgir.update.api.IUpdateService

import kotlinx.android.synthetic.main.activity_main.*
import kotlin.system.exitProcess

import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.UserAuthPart
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.view.onSingleClick

import com.jxenternet.honeylove.R

/**
 * 主页面，上部分是Fragment装载器，下部分是Indicator
 */
class MainActivity : BaseWithResultActivity() {

    /**
     * Tab positions are shared by every instance through the companion and reassigned by
     * initTabStatus. The defaults are the five-tab layout where every tab is shown. getImTabPos
     * lets other code find the IM tab under the current layout.
     */
    companion object {
        private var homeTabPos = 0
        private var liveTabPos = 1
        private var dynamicTabPos = 2
        private var imTabPos = 3
        private var mePos = 4

        fun getImTabPos() = imTabPos
    }

    /**
     * Stays null until initTab runs, which is why onNewIntent checks it before selecting a tab.
     */
    private var tabAdapter: TabAdapter? = null
    /**
     * Set in onCreate when no user is logged in and an automatic login is started. onLoginSuccess
     * consumes it once and resets it, so later login events skip the auto-login follow-up.
     */
    private var autoLoginCalled = false
    /**
     * Zero means no earlier back press has been recorded. Otherwise it holds the time of the last
     * press, checked against a 2000 ms window in exitOnDoubleBack.
     */
    private var lastBackPressTime = 0L
    private var viewModel: MainViewModel? = null
    /**
     * Keyed by tab position. initFragment sorts the keys to build the pager's page list, so a
     * fragment's page index equals its tab index.
     */
    private val fragmentObservers = HashMap<Int, IFragmentObserver>()
    /**
     * Is -1 until the first fragmentSelect. Tab clicks and double-clicks reach a fragment only
     * when they land on the tab that is already selected.
     */
    private var selectedTabPos = -1
    /**
     * Created during activity construction on the main thread, so it posts to the main looper. It
     * is only used for the delayed purchase-order check.
     */
    private val handler = Handler()
    /**
     * Handed to tryConsumePurchaseOrder as a callback that opens feedback for this activity.
     */
    private val feedbackRunnable = Runnable {
        Axis.getService(IFeedbackLogService::class.java)?.toFeedback(this, 2)
    }
    private val homeConfig: IHomeConfig = HomeConfig()
    /**
     * A layout code written by initTabStatus: 0 means live and dynamic tabs are both shown, 1 live
     * only, 2 dynamic only, 3 neither. It is saved in onSaveInstanceState and compared on restore.
     */
    private var tabStatus = -1
    private val fragmentMap = HashMap<Int, Fragment>()

    /**
     * The privacy service starts before super.onCreate. initTabStatus must run before initView,
     * since initFragment and initTab place fragments and tabs by the positions it sets. Each
     * Trace.beginSection is closed by a matching endSection on the same path.
     */
    @DebugLog
    override fun onCreate(savedInstanceState: Bundle?) {
        PerfTrace.record("MainActivity onCreate start")
        Axis.getService(IPrivacyService::class.java)?.start()
        Trace.beginSection("MainActivity onCreate start")
        super.onCreate(savedInstanceState)
        tv.athena.core.sly.Sly.subscribe(this)
        // When the app is restored without a login session, it logs in automatically.
        // autoLoginCalled tells onLoginSuccess to report that the login was automatic.
        if (!AuthHelper.isLogin()) {
            KLog.i("MainActivity",
                "SplashActivity \u4ece\u540e\u53f0\u6062\u590d\uff0c\u672a\u767b\u9646\uff0c\u81ea\u52a8\u767b\u9646")
            autoLoginCalled = true
            UserAuthPart.login()
        }
        setContentView(R.layout.activity_main)
        Trace.endSection()
        initTabStatus()
        Trace.beginSection("MainActivity onCreate biz init")
        PerfTrace.record("MainActivity setContentView end")
        WindowUtil.init(this)
        window?.setBackgroundDrawableResource(2131034879)
        Axis.getService(ILogService::class.java)?.flush()
        initView(savedInstanceState)
        PerfTrace.record("MainActivity initView end")
        consumePurchaseOrder(this)
        // Config refresh is queued on the main thread, so it runs after onCreate returns rather
        // than inside it.
        window.decorView.post {
            HomeConfigManager.refreshConfig()
        }
        handleIntent()
        PerfTrace.record("MainActivity onCreate over")
        Trace.endSection()
        // Returning false removes the idle handler after its first run. These tasks therefore
        // execute once, when the main looper first goes idle after creation.
        Looper.myQueue().addIdleHandler {
            KLog.i("MainActivity", "idleHandler execute")
            observeTeenagerMode()
            runLowPriorityTask()
            setStatusBarBackground()
            loadDelayedData()
            initWaitingDialogs()
            false
        }
        ScreenHelper.attach(this)
        GlobalGiftBroadcastManager()
    }

    /**
     * Referencing OldFriendDialogQueue forces that object to initialize. If user info is
     * unavailable, gender falls back to 2. Only gender 1 gets the waiting-dialog queue, which is
     * filled and then started.
     */
    private fun initWaitingDialogs() {
        OldFriendDialogQueue
        val gender = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 2
        KLog.i("MainActivity", "initWaitingDialogs gender: $gender")
        if (gender == 1) {
            WaitingDialogManager.setDialogs(getWaitingDialogs())
            WaitingDialogManager.start()
        }
    }

    private fun loadDelayedData() {
        viewModel?.loadDelayedData()
    }

    /**
     * Returns a single face-mask invite dialog tagged with source "0" when the config flag is on,
     * and an empty list otherwise. tryShowFaceMaskBackup uses source "1" for the same dialog.
     */
    private fun getWaitingDialogs(): List<IDialog> {
        return if (AppConfigV2.getBoolean(AppConfigKey.FACE_MASK_LIVE_INVITE_DIALOG)) {
            mutableListOf<IDialog>(FaceMaskLiveInviteDialog().setSource("0"))
        } else {
            ArrayList()
        }
    }

    /**
     * Runs from the first idle handler. The inflated stub view is cast with as?, so a root that is
     * not a MiniRoomFloatView skips init and the lifecycle binding.
     */
    @DebugLog
    private fun runLowPriorityTask() {
        KLog.i("MainActivity", "runLowPriorityTask execute")
        WindowUtil.initDelayed(this)
        initBroadcastGroup()
        val view = findViewById<ViewStub>(R.id.view_stub_mini_float)?.inflate()
        val miniRoomFloatView = view as? MiniRoomFloatView
        miniRoomFloatView?.init()
        miniRoomFloatView?.attachLifecycleOwner(this)
        FloatWindowManager.getInstance().init(this)
        Axis.getService(IBlinddate::class.java)?.fetchRoomEmotions()
    }

    /**
     * Packs the visible tabs left to right. For example, live on and dynamic off gives home 0,
     * live 1, im 2, me 3 and tabStatus 1. A hidden tab's position variable keeps its earlier value
     * and is read only behind showLiveTab, showDynamicFunc or tabStatus checks. A missing home
     * service counts as both switches off.
     */
    @DebugLog
    private fun initTabStatus() {
        val showLiveTab = Axis.getService(IHomeService::class.java)?.showLiveTab() ?: false
        val showDynamicFunc = Axis.getService(IHomeService::class.java)?.showDynamicFunc() ?: false
        if (showLiveTab && showDynamicFunc) {
            homeTabPos = 0
            liveTabPos = 1
            dynamicTabPos = 2
            imTabPos = 3
            mePos = 4
            tabStatus = 0
        } else if (showLiveTab) {
            homeTabPos = 0
            liveTabPos = 1
            imTabPos = 2
            mePos = 3
            tabStatus = 1
        } else if (showDynamicFunc) {
            homeTabPos = 0
            dynamicTabPos = 1
            imTabPos = 2
            mePos = 3
            tabStatus = 2
        } else {
            homeTabPos = 0
            imTabPos = 1
            mePos = 2
            tabStatus = 3
        }
    }

    /**
     * Joins the broadcast group whose type comes from the production or the test BuildConfig
     * value, depending on the server environment. It runs on first idle and again after every
     * login success.
     */
    @DebugLog
    private fun initBroadcastGroup() {
        val groupType = if (EnvSetting.getEnvServerType() == Env.PRODUCT) {
            BuildConfig.broadcast_group_type
        } else {
            BuildConfig.broadcast_group_type_test
        }
        BroadcastGroupRequest.joinGroup(groupType, 8888L)
    }

    @DebugLog
    override fun onStart() {
        super.onStart()
        KLog.d("MainActivity", "onStart-------------- ")
    }

    /**
     * Adds a further idle handler, so the platform status-bar background view is restyled on a
     * later idle pass than the other startup tasks. The view is looked up by its name in the
     * "android" package, and the safe call skips it when not found.
     */
    @DebugLog
    private fun setStatusBarBackground() {
        Looper.myQueue().addIdleHandler {
            val identifier = resources.getIdentifier("statusBarBackground", "id", "android")
            window.findViewById<View>(identifier)?.setBackgroundResource(2131165619)
            false
        }
    }

    /**
     * Reuses a fragment already held by the fragment manager under this tag, for example after
     * recreation, and creates a fresh one otherwise. Branches are matched in order, including the
     * tags reported by the IM and personal services at call time. Any unmatched tag yields a new
     * HomeFragment.
     */
    @DebugLog
    private fun getFragmentObserver(tag: String?): IFragmentObserver {
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null && fragment is IFragmentObserver) {
            return fragment
        }
        KLog.d("MainActivity", "fragment not found")
        return when (tag) {
            "HomeFragment" -> HomeFragment()
            "MatchRoomFragment" -> MatchRoomFragment()
            "DynamicFragment" -> DynamicFragment()
            Axis.getService(IIMChatService::class.java)?.getChatFragmentTag() ->
                Axis.getService(IIMChatService::class.java)?.getChatFragment()!! as IFragmentObserver
            Axis.getService(IPersonalService::class.java)?.getMeFragmentTag() ->
                Axis.getService(IPersonalService::class.java)?.getMe()!! as IFragmentObserver
            else -> HomeFragment()
        }
    }

    /**
     * Restored fragments are reused only if the saved tabStatus equals the current one, so each
     * fragment lands at the position it had before. If the tab set changed, every restored
     * fragment is removed, one transaction per fragment committed immediately, inside
     * CrashProtect. That forces fresh fragments at the new positions. Afterwards any position
     * still missing is filled through getFragmentObserver, and hidden tabs get no entry.
     */
    @DebugLog
    private fun initFragment(bundle: Bundle?) {
        val showLiveTab = Axis.getService(IHomeService::class.java)?.showLiveTab() ?: false
        val showDynamicFunc = Axis.getService(IHomeService::class.java)?.showDynamicFunc() ?: false
        KLog.i("MainActivity", "initFragment")
        if (bundle != null) {
            KLog.i("MainActivity", "savedInstanceState != null")
            val savedTabStatus = bundle.getInt("KEY_TAB_STATUS", -1)
            KLog.i("MainActivity", "tabStatus: $savedTabStatus nowTabStatus: $tabStatus")
            if (savedTabStatus == tabStatus) {
                for (fragment in supportFragmentManager.fragments) {
                    KLog.i("MainActivity", "supportFragmentManager.fragments $fragment")
                    if (fragment is IFragmentObserver) {
                        KLog.i("MainActivity", "IFragmentObserver ${fragment.getTags()}")
                        when (fragment.getTags()) {
                            "HomeFragment" -> {
                                fragmentObservers[homeTabPos] = fragment
                                if (fragmentObservers[homeTabPos] != null) {
                                    KLog.i("MainActivity", "restore user fragment = ${fragmentObservers[homeTabPos]}")
                                }
                            }
                            "MatchRoomFragment" -> {
                                if (showLiveTab) {
                                    fragmentObservers[liveTabPos] = fragment
                                    if (fragmentObservers[liveTabPos] != null) {
                                        KLog.i("MainActivity", "restore room fragment = ${fragmentObservers[liveTabPos]}")
                                    }
                                }
                            }
                            "DynamicFragment" -> {
                                if (showDynamicFunc) {
                                    fragmentObservers[dynamicTabPos] = fragment
                                    if (fragmentObservers[dynamicTabPos] != null) {
                                        KLog.i("MainActivity", "restore user fragment = ${fragmentObservers[dynamicTabPos]}")
                                    }
                                }
                            }
                            Axis.getService(IIMChatService::class.java)?.getChatFragmentTag() -> {
                                fragmentObservers[imTabPos] = fragment
                                if (fragmentObservers[imTabPos] != null) {
                                    KLog.i("MainActivity", "restore IM fragment = ${fragmentObservers[imTabPos]}")
                                }
                            }
                            Axis.getService(IPersonalService::class.java)?.getMeFragmentTag() -> {
                                fragmentObservers[mePos] = fragment
                                if (fragmentObservers[mePos] != null) {
                                    KLog.i("MainActivity", "restore me fragment = ${fragmentObservers[mePos]}")
                                }
                            }
                        }
                    }
                }
            } else {
                KLog.i("MainActivity",
                    "tab\u7684\u4e2a\u6570\u53d1\u751f\u6539\u53d8\uff0c\u53ef\u80fd\u662f\u76f4\u64ad\u6216\u8005\u52a8\u6001\u7684tab\u5f00\u5173\u72b6\u6001\u53d8\u5316\u4e86")
                // Any throwable from the removals is caught and logged, and setup goes on to
                // create fragments.
                CrashProtect.safeRun({
                    supportFragmentManager?.fragments?.forEach { fragment ->
                        supportFragmentManager?.beginTransaction()?.remove(fragment)?.commitNowAllowingStateLoss()
                    }
                }, { e: Throwable ->
                    KLog.i("MainActivity", "remove all fragment exception $e")
                })
            }
        }
        KLog.i("MainActivity", "init---")
        if (fragmentObservers[homeTabPos] == null) {
            fragmentObservers[homeTabPos] = getFragmentObserver("HomeFragment")
        }
        if (showLiveTab && fragmentObservers[liveTabPos] == null) {
            fragmentObservers[liveTabPos] = getFragmentObserver("MatchRoomFragment")
        }
        if (showDynamicFunc && fragmentObservers[dynamicTabPos] == null) {
            fragmentObservers[dynamicTabPos] = getFragmentObserver("DynamicFragment")
        }
        if (fragmentObservers[imTabPos] == null) {
            fragmentObservers[imTabPos] =
                getFragmentObserver(Axis.getService(IIMChatService::class.java)?.getChatFragmentTag())
        }
        if (fragmentObservers[mePos] == null) {
            fragmentObservers[mePos] =
                getFragmentObserver(Axis.getService(IPersonalService::class.java)?.getMeFragmentTag())
        }
        for (observer in fragmentObservers.values) {
            KLog.i("MainActivity", "fragment object = ${observer.fragment}")
        }
        // toSortedMap orders the entries by position. With tabStatus 2, keys 0,1,2,3 become pages
        // home, dynamic, im, me in that order.
        val fragments = fragmentObservers.toSortedMap().map { it.value.fragment }.toMutableList()
        vp_content.adapter = SimpleFragmentPagerAdapter(fragments, supportFragmentManager)
        // Setting the limit to the page count keeps every tab's fragment alive when switching
        // tabs.
        vp_content.offscreenPageLimit = fragmentObservers.size
    }

    /**
     * The start tab comes from the saved KEY_CURRENT_POS, or else the intent's KEY_TARGET. A value
     * past the tab count, or negative, becomes 0, and 0 is then replaced by the A/B-test default.
     * For example, with three tabs, KEY_TARGET 4 gives 0 and then getDefaultTabPos.
     */
    @DebugLog
    private fun initTab(bundle: Bundle?) {
        tabAdapter = TabAdapter()
        tabAdapter?.setTabs(homeConfig.getMainTabs())
        tabContainer.setAdpater(tabAdapter)
        tabContainer.setViewPager(vp_content)
        tabContainer.setOnItemClickListener(object : TabContainer.OnItemListener {
            override fun onTabSelect(pos: Int, first: Boolean) {
                fragmentSelect(pos)
            }

            override fun onTabClick(pos: Int) {
                if (selectedTabPos == pos) {
                    fragmentObservers[pos]?.onTabClick()
                }
            }

            override fun onTabDoubleClick(pos: Int) {
                if (selectedTabPos == pos) {
                    fragmentObservers[pos]?.onTabDoubleClick()
                }
            }
        })
        var pos = bundle?.getInt("KEY_CURRENT_POS", -1) ?: -1
        if (pos < 0) {
            pos = intent?.getIntExtra("KEY_TARGET", -1)!!
        }
        if (pos >= 0) {
            if (pos >= tabAdapter!!.getCount()) {
                pos = 0
            }
        } else {
            pos = 0
        }
        tabSelect(if (pos == 0) getDefaultTabPos() else pos)
    }

    /**
     * Writes the last selected tab and tabStatus, which initTab and initFragment read back on
     * recreation. They are skipped if tabContainer is null.
     */
    @DebugLog
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        tabContainer?.let { container ->
            KLog.i("MainActivity",
                "onSaveInstanceState, lastSelectTab = ${container.getLastSelectTab()} tabStatus = $tabStatus")
            outState.putInt("KEY_CURRENT_POS", container.getLastSelectTab())
            outState.putInt("KEY_TAB_STATUS", tabStatus)
        }
        saveExtraState(outState)
    }

    @DebugLog
    private fun tabSelect(pos: Int) {
        KLog.i("MainActivity", "tabSelect: $pos")
        tabContainer.setSelectTab(pos)
    }

    /**
     * Reached from TabContainer's onTabSelect. Selecting the home tab also tells the view model
     * that home is visible, before the fragment itself is notified.
     */
    @DebugLog
    private fun fragmentSelect(pos: Int) {
        KLog.i("MainActivity", "fragmentSelect: $pos")
        selectedTabPos = pos
        if (homeTabPos == pos) {
            viewModel?.onHomeTabVisible()
        }
        fragmentObservers[pos]?.onTabSelect()
    }

    /**
     * Clears the current chat uid on each return to this screen. When the user is not reported as
     * in a blind-date room, the heartbeat sid is reset to 0. Timing mark key3 is reported right
     * away, while key1 waits for the next idle, so key3 goes out first.
     */
    @DebugLog
    override fun onResume() {
        PerfTrace.record("MainActivity onResume start")
        super.onResume()
        Axis.getService(IIMChatService::class.java)?.clearCurrentChatUid()
        if (homeTabPos == selectedTabPos) {
            viewModel?.onHomeTabVisible()
        }
        val blinddate = Axis.getService(IBlinddate::class.java)
        if (!isTrue(blinddate?.hasJoinRoom())) {
            Axis.getService(IUserService::class.java)?.setUserHeartbeatSid(0L)
        }
        viewModel?.refreshOnResume()
        viewModel?.updateLocationEnabled(LocationHelper.isLocationEnabled())
        PerfTrace.record("MainActivity onResume over")
        Looper.myQueue().addIdleHandler {
            TimeCatchHelper.mark(TimeCatchType.Splash, "key1")?.report()
            false
        }
        TimeCatchHelper.mark(TimeCatchType.Splash, "key3")?.report()
        Axis.getService(IOrderPunish::class.java)?.init()
        window?.decorView?.post {
            tryShowFaceMaskBackup()
        }
    }

    /**
     * Reads the pending flag and clears it before deciding, so the backup prompt is attempted at
     * most once per flag set. It is shown only to gender 1 users with the config flag on, through
     * the dialog queue, with source "1".
     */
    private fun tryShowFaceMaskBackup() {
        val shouldShow = Axis.getService(IVideoChatService::class.java)?.shouldShowFaceMaskBackup()
        KLog.i("MainActivity", "tryShowFaceMaskBackup $shouldShow")
        if (!isTrue(shouldShow)) {
            return
        }
        Axis.getService(IVideoChatService::class.java)?.shouldShowFaceMaskBackup(false)
        val gender = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 2
        if (gender == 1 && AppConfigV2.getBoolean(AppConfigKey.FACE_MASK_LIVE_INVITE_DIALOG)) {
            val dialog = FaceMaskLiveInviteDialog()
            dialog.setSource("1")
            showDialogInQueue(dialog)
        }
    }

    /**
     * setIntent replaces the stored intent so handleIntent, check1V1Intent and
     * getNewUserRecommendRoom read the new extras. Unlike initTab, an out-of-range KEY_TARGET is
     * ignored here instead of clamped, and target 0 still maps to the A/B-test default tab.
     */
    @DebugLog
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        KLog.i("MainActivity", "onNewIntent")
        setIntent(intent)
        val tabName = intent?.getStringExtra("KEY_TARGET_TAB_NAME") ?: ""
        // A sub-tab request is forwarded only when the target tab name is the IM tab and the
        // sub-tab extra is present, meaning not -1.
        if (!TextUtils.isEmpty(tabName) && tabName == HomeTabNames.getImTabName()) {
            val subTab = intent?.getIntExtra("KEY_TARGET_SUB_TAB", -1) ?: -1
            if (subTab != -1) {
                Axis.getService(IIMChatService::class.java)?.requireSubTabOnSessionFragment(subTab)
            }
        }
        if (tabAdapter != null) {
            val toPos = intent?.getIntExtra("KEY_TARGET", -1)
            KLog.i("MainActivity", "onNewIntent, toPos=$toPos")
            if (toPos != null && toPos >= 0 && toPos < tabAdapter!!.getCount()) {
                tabSelect(if (toPos != 0) toPos else getDefaultTabPos())
            }
        }
        handleIntent()
    }

    /**
     * Runs on creation and on every new intent. Each call queues its own one-shot idle handler for
     * the recommend-room and update checks.
     */
    @DebugLog
    private fun handleIntent() {
        KLog.i("MainActivity", "start handleIntent")
        Looper.myQueue().addIdleHandler {
            getNewUserRecommendRoom()
            checkForUpdate()
            false
        }
        check1V1Intent()
        Axis.getService(IChannelService::class.java)?.handlerChannelTracer()
        KLog.i("MainActivity", "Privacy hdid ${Axis.getService(IHiido::class.java)?.getHdid()}")
    }

    /**
     * Returns at once when the intent has no 1v1 answer event. It acts only when both targetUid
     * and sid are non-zero. The video flag is read before the room is quit, a loading state covers
     * a 2000 ms delay, and then the video chat screen opens through a handler bound to this
     * activity.
     */
    @DebugLog
    private fun check1V1Intent() {
        val event = intent?.getParcelableExtra<VCInviteDialogEvent>("KEY_1V1_ANSWER_EVENT") ?: return
        KLog.i("MainActivity", "check1V1Intent $event")
        if (event.targetUid != 0L && event.sid != 0L) {
            val isVideo = Axis.getService(IVideoChatService::class.java)?.isVideo(event.businessType) ?: false
            showLoading()
            Axis.getService(IBlinddate::class.java)?.quitRoom()
            LifecycleHandler(this).postDelayed({
                hideLoading()
                Axis.getService(IVideoChatService::class.java)?.toVideoChatActivity(this, false,
                    event.targetUid, event.sid, isVideo, 0, VideoChatFrom.INVITE_FROM_IM)
            }, 2000L)
        }
    }

    /**
     * viewModel is assigned before initTab, because the initial tab selection can reach
     * fragmentSelect, which calls the view model. Fragments are set up before tabs, since initTab
     * attaches the pager that initFragment gave an adapter.
     */
    @DebugLog
    private fun initView(bundle: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        initFragment(bundle)
        initTab(bundle)
        Axis.getService(IHomeService::class.java)?.getFreeVipLiveData()?.observe(this, Observer<FreeVipInfo> { info ->
            KLog.i("MainActivity", "getFreeVipLiveData: $info")
            // Only non-null info shows the free-VIP banner. Clicking the banner hides it and opens
            // the VIP page.
            if (info != null) {
                GlideUtils.loadImage(vip_iv, info.getIconUrl())
                vip_jump_tips_tv.text = info.getTips()
                free_vip_layout?.setBackgroundResource(2131165768)
                free_vip_layout.visibility = View.VISIBLE
            }
        })
        free_vip_layout.onSingleClick {
            it.visibility = View.GONE
            Axis.getService(IVipUIService::class.java)?.toVip(this, IVipUIService.FromType.TYPE_FREE_EXPERIENCE)
        }
        Axis.getService(IIMChatService::class.java)?.getUnreadAllCount()?.observe(this, Observer<Int> { count ->
            tabAdapter?.getItem(imTabPos)?.badgeType = if ((count ?: 0) == 0) 0 else 2
            tabAdapter?.getItem(imTabPos)?.badgeText = if ((count ?: 0) > 99) "99+" else count.toString()
            tabAdapter?.notifyItemChanged(imTabPos)
        })
        viewModel?.observeOldFriendNotice(this, Observer<GirgirNotice.OldFriendLoginNoticeResp> { resp ->
            if (resp != null) {
                val oldFriendList = resp.oldFriendList
                if (!(oldFriendList == null || oldFriendList.isEmpty())) {
                    mDialogManager?.addDialog(OldFriendDialog())
                    return@Observer
                }
            }
            KLog.i("MainActivity", "there is no old friend for the user, ignored.")
        })
    }

    /**
     * Pairs with onCreate by unsubscribing from the bus and releasing the tab adapter. The main
     * page is then marked inactive.
     */
    @DebugLog
    override fun onDestroy() {
        super.onDestroy()
        tv.athena.core.sly.Sly.unSubscribe(this)
        tabAdapter?.release()
        MainPageStatus.setActive(false)
    }

    /**
     * Going to the background always hides the floating window. Coming back shows it only when the
     * 1v1 service reports an active, minimized 1v1 session.
     */
    @MessageBinding
    @DebugLog
    fun onAppBackgroundForeground(event: AppBackgroundForegroundEvent) {
        val service = Axis.getService(IVideoChatService::class.java)
        val minimized = service != null && service.is1v1Minimized()
        KLog.i("MainActivity", "app backfore is1v1Minimized = $minimized.")
        if (event.isBackground()) {
            FloatWindowManager.getInstance().hide()
        } else if (!event.isBackground() && isTrue(service?.isIn1v1Function()) && minimized) {
            FloatWindowManager.getInstance().show()
        }
    }

    /**
     * Back does not finish the activity. It sends the user to the launcher home screen. The
     * double-back exit is used only when no home activity is found or starting it is refused.
     */
    @DebugLog
    override fun onBackPressed() {
        KLog.i("MainActivity", "onBackPressed, child handle")
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            KLog.e("MainActivity", "onBackPressed fail", e)
            exitOnDoubleBack()
        } catch (e: SecurityException) {
            KLog.e("MainActivity", "onBackPressed fail", e)
            exitOnDoubleBack()
        }
    }

    /**
     * The first press records the time and shows a toast. A second press within 2000 ms finishes
     * the activity, clears Glide memory and ends the process. For example, presses at 10000 ms and
     * 11500 ms differ by 1500, which is within the window, so the app exits.
     */
    @DebugLog
    private fun exitOnDoubleBack() {
        if (lastBackPressTime > 0L && System.currentTimeMillis() - lastBackPressTime <= 2000) {
            super.onBackPressed()
            GlideUtils.clearMemory(this)
            exitProcess(0)
        }
        lastBackPressTime = System.currentTimeMillis()
        Toast.makeText(applicationContext, 2131689849, Toast.LENGTH_SHORT).show()
    }

    @DebugLog
    fun hideTabContainer() {
        tabContainer.visibility = View.GONE
    }

    @DebugLog
    fun showTabContainer() {
        tabContainer.visibility = View.VISIBLE
    }

    /**
     * The purchase check runs 500 ms later on the main handler. It happens once at creation and
     * again after each login success.
     */
    @DebugLog
    private fun consumePurchaseOrder(activity: MainActivity) {
        handler.postDelayed({
            Axis.getService(IPayDiffService::class.java)?.tryConsumePurchaseOrder(activity, feedbackRunnable)
        }, 500L)
    }

    /**
     * Every login redoes the purchase check and the broadcast-group join. The auto-login callback
     * runs only when this activity itself started the login in onCreate.
     */
    @MessageBinding
    @DebugLog
    fun onLoginSuccess(event: LoginSuccessEvent) {
        KLog.w("MainActivity", "LoginSuccessEvent")
        consumePurchaseOrder(this)
        initBroadcastGroup()
        KLog.i("MainActivity",
            "autoLoginSuccess ${event.isAutoLogin()}account:${AuthHelper.getLoginAccount()}mIsCallAutoLogin: $autoLoginCalled")
        if (autoLoginCalled) {
            autoLoginCalled = false
            Axis.getService(IUserService::class.java)?.autoLoginSuccess(null,
                Axis.getService(ILoginService::class.java)?.getLoginType(AuthHelper.getLoginAccount().loginChannel()) ?: 0)
        }
    }

    /**
     * Logout also clears the waiting-dialog queue. Kick-out does not clear it, but it does notify
     * the blind-date service.
     */
    @MessageBinding
    @DebugLog
    fun onLogoutEvent(event: LogoutEvent) {
        hideFreeVipLayout()
        Axis.getService(IUserService::class.java)?.cleanPrivilege()
        WaitingDialogManager.clear()
    }

    @MessageBinding
    @DebugLog
    fun onKickOutEvent(event: KickOutEvent) {
        hideFreeVipLayout()
        Axis.getService(IBlinddate::class.java)?.onUserLogout()
        Axis.getService(IUserService::class.java)?.cleanPrivilege()
    }

    @MessageBinding
    @DebugLog
    fun showPunishNoticeDialog(event: PunishNoticeEvent) {
        KLog.i("MainActivity", "Show punish dialog,event = $event")
        Axis.getService(IOrderPunish::class.java)?.showNoticeDialog(event.content, this)
    }

    @DebugLog
    private fun hideFreeVipLayout() {
        free_vip_layout?.visibility = View.GONE
    }

    /**
     * Losing VIP information hides the free-VIP banner. A non-null level leaves the banner as it
     * is.
     */
    @MessageBinding
    @DebugLog
    fun onVipChangeEvent(event: VipChangeEvent) {
        KLog.i("MainActivity", "onVipChangeEvent,event:$event")
        if (event.vipLevelInfo == null) {
            free_vip_layout.visibility = View.GONE
        }
    }

    /**
     * The forced control page takes priority. The entry dialog is queued only when control is not
     * required.
     */
    @DebugLog
    private fun observeTeenagerMode() {
        Axis.getService(ITeenagerService::class.java)?.observerTeenagerMode(this, Observer<TeenagerModeState> { state ->
            if (state != null) {
                if (state.shouldControl()) {
                    Axis.getService(ITeenagerService::class.java)?.toControlTeenagerModePage(this)
                } else if (state.shouldShowEntry()) {
                    Axis.getService(ITeenagerService::class.java)?.getTeenagerModeEntryDialog()?.let { dialog ->
                        mDialogManager?.addDialog(dialog)
                    }
                }
            }
        })
    }

    /**
     * Runs only for launches flagged as coming from registration. The result is dropped if it
     * arrives after the activity is destroyed or if no room is returned.
     */
    @DebugLog
    private fun getNewUserRecommendRoom() {
        if (intent?.getBooleanExtra("KEY_FROMREGISTER", false) ?: false) {
            HomeDataSource.fetchNewUserRecommendRoom { room: FindYouMission.NewUserRecommendRoom? ->
                if (lifecycle.currentState != Lifecycle.State.DESTROYED && room != null) {
                    mDialogManager?.addDialog(DiversionDialog().setRoom(room))
                }
            }
        }
    }

    /**
     * New users are not checked. For everyone else, the update check runs 1000 ms later on the
     * pager's handler, and only if the activity is still alive by then.
     */
    @DebugLog
    private fun checkForUpdate() {
        val service = Axis.getService(IUserService::class.java) ?: return
        if (!service.currentIsNewUser()) {
            vp_content.handler.postDelayed({
                if (!isFinishing && !isDestroyed) {
                    KLog.i("MainActivity", "checkForUpdate auto")
                    Axis.getService(IUpdateService::class.java)?.checkForUpdateAuto(this)
                } else {
                    KLog.i("MainActivity", "checkForUpdate isFinishing")
                }
            }, 1000L)
        } else {
            KLog.i("MainActivity", "checkForUpdate is new user")
        }
    }

    /**
     * Returns tab index 1 when the A/B test selects the room list as the main tab. It returns 0
     * otherwise, including when the A/B service is missing.
     */
    @DebugLog
    private fun getDefaultTabPos(): Int {
        return when (Axis.getService(IABTestService::class.java)?.getMainPageShowTabEvent()) {
            MainTab.ROOM_LIST -> 1
            else -> 0
        }
    }

    /**
     * Reselects the default tab once the A/B test reports it is initialized, since the earlier
     * default may have been computed before the test result was available.
     */
    @MessageBinding
    @DebugLog
    fun onABTestInitedEvent(event: ABTestInitedEvent) {
        KLog.i("MainActivity", "onABTestInitedEvent, event: $event")
        if (event.isInited) {
            tabSelect(getDefaultTabPos())
        }
    }

    /**
     * Selects a tab by name. Live and dynamic are honored only when tabStatus shows that tab
     * exists, and unknown names are ignored.
     */
    @MessageBinding
    fun onABTestInitedEvent(event: MainTabSelectEvent) {
        when (event.tabName) {
            "im" -> tabSelect(imTabPos)
            "home" -> tabSelect(homeTabPos)
            "live" -> if (tabStatus == 0 || tabStatus == 1) tabSelect(liveTabPos)
            "personal" -> tabSelect(mePos)
            "dynamic" -> if (tabStatus == 0 || tabStatus == 2) tabSelect(dynamicTabPos)
        }
    }

    /**
     * Called after the tab keys are written to the bundle. Its body adds nothing to the bundle.
     */
    @DebugLog
    private fun saveExtraState(bundle: Bundle) {
    }
}
