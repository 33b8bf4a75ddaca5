/*
 * Hosts the home screen: a view pager of user-list tabs chosen by the current user's gender, plus
 * a notice scroll bar, an entrance icon, two toolbar ad slots, a horizontal ad strip, a face
 * identification tip and a floating window permission prompt. Setup runs through initViews and
 * observeData, which read state from HomeViewModel, the activity-scoped MainViewModel, the user
 * service and ConfessionGiftManager, then push it into views found by id. Tabs are rebuilt when
 * the user service reports changed user info, and the tabInitialized flag makes repeat calls do
 * nothing until it is reset. The floating window permission check runs on each resume and reports
 * back through the PermissionListener callbacks, which toggle the tip bar. The fragment subscribes
 * to Sly in initViews and unsubscribes in onDestroy, so onProfileMissionEvent is only delivered in
 * between.
 */
package com.dorvarex.girgir.home.page.home

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar
import com.dorvarex.girgir.faceidentify.api.IFaceIdentifyService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.framework.widget.viewpager.RtlViewPager
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.dorvarex.girgir.framework.widget.viewpager.TransformerTabLayout
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.MainViewModel
import com.dorvarex.girgir.home.checkin.DailyCheckInUtil
import com.dorvarex.girgir.home.page.home.views.HomeAdView
import com.dorvarex.girgir.home.widget.FloatPermissionTipBar
import com.dorvarex.girgir.login.util.LoginTypeState
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.ProfileMissionEvent
import com.dorvarex.girgir.schemalaunch.IUriService
import com.jxenternet.honeylove.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.hiidostatis.defs.obj.Property
import com.yy.simpleui.floatwindow.FloatActivity
import com.yy.simpleui.floatwindow.Miui
import com.yy.simpleui.floatwindow.PermissionListener
import com.yy.simpleui.floatwindow.PermissionUtil
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.pref.CommonPref

/**
 * Implements PermissionRequestProxy so the tip bar can ask this fragment to start the permission
 * request, and PermissionListener to receive the result of that request.
 */
class HomeFragment : AbsBaseFragment(), FloatPermissionTipBar.Companion.PermissionRequestProxy,
        PermissionListener {

    companion object {
        private const val TAG = "HomeFragment"
        /**
         * Intent extra key; its boolean value decides which label the startup event reports.
         */
        private const val FROM_REGISTER = "KEY_FROMREGISTER"
    }

    /**
     * Fragment-scoped model, null until initViews; every use is null-safe, and
     * checkUserInfoChanged and isReadyToShow fall back to true when it is missing.
     */
    private var viewModel: HomeViewModel? = null

    /**
     * Set once tabs are built; cleared when the gender is unknown or the user info changes, so
     * that the next initTabs call rebuilds.
     */
    private var tabInitialized = false
    private var tabPageAdapter: TabPageAdapter? = null
    /**
     * Shared with TabPageAdapter; initTabs clears and refills this same list, so the adapter and
     * tab layout see the new contents.
     */
    private val tabs = arrayListOf<TabPageAdapter.TabItem>()
    override fun getLayoutId() = R.layout.fragment_home
    /**
     * Created on first use in initHomeBarAd and kept for the fragment's lifetime.
     */
    private val homeBarAdAdapter: HomeBarAdAdapter by lazy {
        HomeBarAdAdapter()
    }

    override fun getTags(): String = "HomeFragment"

    override fun initViews(savedInstanceState: Bundle?) {
        KLog.info(TAG, "HomeFragment initViews")
        Sly.subscribe(this)

        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        // On recreation, pairs each tab item with the child fragment at the same index in
        // childFragmentManager, skipping indexes beyond the restored fragments.
        if (savedInstanceState != null) {
            tabs.forEachIndexed { index, item ->
                if (childFragmentManager.fragments.size > index) {
                    childFragmentManager.fragments[index]?.let {
                        item.attachFragment(it)
                    }
                }
            }
        }
        initTabs(savedInstanceState)

        observeMainViewModel()
        // Lets the tip bar call request(), which starts the floating window permission flow.
        view?.findViewById<FloatPermissionTipBar>(R.id.float_permission_tip)?.setPermissionRequestProxy(this)
        // 上报是否来自注册
        val fromRegExtra = activity?.intent?.getBooleanExtra(FROM_REGISTER, false)
        // Reports "1" when the launching intent says it came from registration and "2" otherwise,
        // including when there is no activity or no extra, along with the login type.
        Axis.getService(IHiido::class.java)?.sendEvent("20102", "0001", if (fromRegExtra == true) "1" else "2", LoginTypeState.loginType.toString())

        initHomeAds()

        // Tapping the notice bar is handled by the view model; the bar's data is bound separately
        // once ConfessionGiftManager says it should show.
        view?.findViewById<ConfessionGiftScrollBar>(R.id.home_notice_scrollbar)?.let { scrollBar ->
            ClickHelper.onClick(scrollBar) {
                viewModel?.onNoticeBarClick()
            }
        }
    }

    /**
     * 设置 scrollbar 数据
     */
    private fun bindNoticeScrollBar() {
        (requireView().findViewById(R.id.home_notice_scrollbar) as ConfessionGiftScrollBar).setDataSupplier(ConfessionGiftManager)
        (requireView().findViewById(R.id.home_notice_scrollbar) as ConfessionGiftScrollBar).initShow()
    }

    override fun observeData() {
        super.observeData()
        //性别更新，需要重新初始化viewpager
        Axis.getService(IUserService::class.java)?.observeCurrentUserInfo(
                this,
                Observer { userInfo ->
                    userInfo?.let {
                        // Only changed user info rebuilds the page. The flag is cleared first so
                        // initTabs does not return early, and updateUserInfo stores the new info
                        // so the next emission compares against it.
                        if (checkUserInfoChanged(it)) {
                            KLog.info(TAG, "user info changed. gender:${it.gender} isTabInit:$tabInitialized")
                            tabInitialized = false
                            updateUserInfo(it)
                            initTabs(null)
                            updateFaceIdentifyTips()
                            refreshNotice()
                            // Tells the adapter the shared tabs list was refilled.
                            tabPageAdapter?.notifyDataSetChanged()
                        }
                        //男生每日进行签到逻辑处理
                        if (it.gender == 1) {
                            // Runs on every user info emission for gender 1, whether or not the
                            // info changed.
                            DailyCheckInUtil.handleDailyCheckIn()
                        }
                    }
                }
        )

        // Tied to viewLifecycleOwner so updates stop with the view. If shouldShow is true and the
        // bar is not yet visible, data is bound and the rest skipped; if the bar is already
        // visible nothing changes; a value AccountStateHelper.isTrue rejects hides the bar.
        ConfessionGiftManager.observeShouldShow(viewLifecycleOwner, Observer { shouldShow ->
            // 需要展示且 scroll bar 未展示时设置 scroll bar 数据
            if (shouldShow
                && requireView().findViewById<ConfessionGiftScrollBar>(R.id.home_notice_scrollbar).visibility != View.VISIBLE) {
                bindNoticeScrollBar()
                return@Observer
            }
            // 不展示时隐藏 scroll bar
            if (!AccountStateHelper.isTrue(shouldShow)) {
                requireView().findViewById<ConfessionGiftScrollBar>(R.id.home_notice_scrollbar).let {
                    it.visibility = View.GONE
                }
            }
        })

        // First query of notice messages; later refreshes come from the user info observer.
        refreshNotice()
    }

    /**
     * Restarts the text roll, resets ConfessionGiftManager, then queries fresh messages in
     * lifecycleScope, so the query is cancelled if the fragment is destroyed first.
     */
    private fun refreshNotice() {
        view?.findViewById<ConfessionGiftScrollBar>(R.id.home_notice_scrollbar)?.let { scrollBar -> scrollBar.rollTheText() }

        ConfessionGiftManager.reset()
        // 查询新数据，这一部分用于刷新
        lifecycleScope.launch(Dispatchers.Main) {
            ConfessionGiftManager.queryMessages()
        }
    }

    private fun updateFaceIdentifyTips() {
        val userInfo = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
        // Gender 0 is the only case that continues; a missing user or any other gender hides the
        // tip.
        if (userInfo == null || userInfo.gender != 0) {
            requireView().findViewById<View>(R.id.home_face_identify_tips_view).isVisible = false
            KLog.info(TAG, "only female show the task.")
            return
        }
        val identificationStatus = userInfo.identificationStatus
        // Whole days since account creation, truncated by integer division: created 7 days 23
        // hours ago gives 7, so the tip is left as it is; 8 days gives 8 and hides it.
        val timeDelta = (System.currentTimeMillis() - userInfo.createTime) / 1000 / 60 / 60 / 24
        val startShow = timeDelta <= 7
        KLog.info(TAG, "faceIdentifyTips create time = " + userInfo.createTime + " timeDelta = " + timeDelta + ", identificationStatus = " + identificationStatus + ".")
        // This method only hides the tip; showing it is left to onProfileMissionEvent.
        if (!startShow) {
            requireView().findViewById<View>(R.id.home_face_identify_tips_view).isVisible = false
        }
    }

    /**
     * Builds the tab list from the gender: one recommend tab for any gender other than 1, and
     * recommend, nearby and new tabs for gender 1.
     */
    private fun initTabs(savedInstanceState: Bundle?) {
        KLog.info(TAG, "tab init start")
        KLog.info(TAG, "initViewPager userInfo:${Axis.getService(IUserService::class.java)?.getCurrentUserInfo()}, savedInstanceState:$savedInstanceState")
        // Gender 2 is also the fallback when the service or user is missing; then the flag is
        // cleared and nothing is built, so a later user info emission can build the tabs.
        val gender = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 2
        KLog.info(TAG, "gender ${gender}")

        if (gender == 2) {
            tabInitialized = false
            KLog.info(TAG, "gender == not change, return")
            return
        }

        if (tabInitialized) {
            KLog.info(TAG, "tab already init, return")
            return
        }

        tabInitialized = true
        // Existing tabs are dropped and the old adapter notified before the list is refilled and a
        // new adapter replaces it.
        if ((tabPageAdapter?.count ?: 0) > 0) {
            tabs.clear()
            tabPageAdapter?.notifyDataSetChanged()
        }
        tabs.add(
            TabPageAdapter.TabItem(
                ResUtil.getString(R.string.main_recommend_tab_text),
                ContextCompat.getColor(requireContext(), R.color.tab_unselect_color),
                ContextCompat.getColor(requireContext(), R.color.text_black_color),
                ContextCompat.getColor(requireContext(), R.color.colorAccent),
                RecommendUserFragment::class.java,
                null,
                tag = RecommendUserFragment.getFragmentTag(),
                indicatorRes = 2131165740
            )
        )
        // Only gender 1 gets the nearby and new tabs, which puts nearby at position 1 as
        // onPageSelected expects.
        if (gender == 1) {
            tabs.add(
                TabPageAdapter.TabItem(
                    ResUtil.getString(R.string.main_nearby_tab_text),
                    ContextCompat.getColor(requireContext(), R.color.tab_unselect_color),
                    ContextCompat.getColor(requireContext(), R.color.text_black_color),
                    ContextCompat.getColor(requireContext(), R.color.colorAccent),
                    NearbyUserFragment::class.java,
                    null,
                    tag = NearbyUserFragment.getFragmentTag(),
                    indicatorRes = 2131165740
                )
            )
            tabs.add(
                TabPageAdapter.TabItem(
                    ResUtil.getString(R.string.main_new_tab_text),
                    ContextCompat.getColor(requireContext(), R.color.tab_unselect_color),
                    ContextCompat.getColor(requireContext(), R.color.text_black_color),
                    ContextCompat.getColor(requireContext(), R.color.colorAccent),
                    NewUserFragment::class.java,
                    null,
                    tag = NewUserFragment.getFragmentTag(),
                    indicatorRes = 2131165740
                )
            )
        }
        // A new adapter is built on every rebuild and set on the pager, replacing the previous
        // one.
        tabPageAdapter = TabPageAdapter(requireContext(), childFragmentManager, tabs)
        requireView().findViewById<RtlViewPager>(R.id.home_viewpager).adapter = tabPageAdapter
        requireView().findViewById<TransformerTabLayout>(R.id.home_fragment_tab).setOnTouchListener { _, _ -> true }
        // A limit of 2 keeps two pages on each side of the current one alive, which covers all
        // three tabs for gender 1.
        setupTabLayout(2)
        KLog.info(TAG, "tab init end")
    }

    /**
     * Must run after the pager's adapter is set, since the tab layout is bound to the pager and to
     * the shared tabs list.
     */
    private fun setupTabLayout(offscreenPageLimit: Int) {
        requireView().findViewById<TransformerTabLayout>(R.id.home_fragment_tab).removeAllTabs()
        requireView().findViewById<RtlViewPager>(R.id.home_viewpager).offscreenPageLimit = offscreenPageLimit
        requireView().findViewById<TransformerTabLayout>(R.id.home_fragment_tab).bindViewPagerAndTransformer(requireView().findViewById<RtlViewPager>(R.id.home_viewpager), tabs, null)

        requireView().findViewById<RtlViewPager>(R.id.home_viewpager)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Position 1 exists only in the three-tab layout. The GONE check means
                        // this logic runs once per view: afterwards ll_tips is VISIBLE or
                        // INVISIBLE.
                        if (position == 1) { // is nearby page
                            if (requireView().findViewById<LinearLayout>(R.id.ll_tips).visibility == View.GONE) {

                                val lastShowTime = CommonPref.instance()?.getLong("lastShowNearbyTipsTimes", 0L)
                                        ?: 0L
                                // Shown at most once per 24 hours: if it was last shown 10 hours
                                // ago the tip is set INVISIBLE; if 25 hours ago the time is saved
                                // and the tip shown.
                                val isMoreThanOneDay = System.currentTimeMillis() - lastShowTime > 24 * 60 * 60 * 1000
                                if (isMoreThanOneDay) {
                                    CommonPref.instance()?.putLong("lastShowNearbyTipsTimes", System.currentTimeMillis())
                                    requireView().findViewById<LinearLayout>(R.id.ll_tips).visibility = View.VISIBLE
                                    // Hides the tip after 6000 ms, skipped when the fragment is no
                                    // longer added so requireView is not called on a detached
                                    // fragment.
                                    requireView().findViewById<LinearLayout>(R.id.ll_tips).postDelayed(
                                            {
                                                if (isAdded) {
                                                    requireView().findViewById<LinearLayout>(R.id.ll_tips).visibility =
                                                        View.INVISIBLE
                                                }
                                            },
                                            6000
                                    )
                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.ll_tips).visibility =
                                        View.INVISIBLE
                                }

                            }
                        }
                    }

                })

        // Starts on the first tab after every rebuild.
        requireView().findViewById<TransformerTabLayout>(R.id.home_fragment_tab).getTabAt(0)?.select()

        requireView().findViewById<TransformerTabLayout>(R.id.home_fragment_tab).recursiveViewGroupClip(requireView().findViewById(R.id.home_fragment_tab))
    }

    override fun onTabSelect() {
        super.onTabSelect()
        // Forwards to the view model after the base class handles it.
        viewModel?.onTabSelect()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        KLog.info(TAG, "onPause")
        // Stops the notice text roll while paused; onResume restarts it.
        requireView().findViewById<ConfessionGiftScrollBar>(R.id.home_notice_scrollbar).stopTheTextRoll()
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.info(TAG, "onDestroy")
        // Pairs with Sly.subscribe in initViews.
        Sly.unSubscribe(this)
    }

    override fun onResume() {
        super.onResume()
        KLog.info(TAG, "onResume")
        requireView().findViewById<ConfessionGiftScrollBar>(R.id.home_notice_scrollbar).rollTheText()
        // Resumes the text roll and rechecks the floating window permission prompt on every
        // resume.
        checkFloatPermissionTip()

        DailyCheckInUtil.onHomeResume(context as BaseActivity)
    }

    /**
     * Permission granted: hide the tip bar; the isAdded check skips this if the result arrives
     * after the fragment is detached.
     */
    override fun onSuccess() {
        if (!isAdded) return
        view?.findViewById<FloatPermissionTipBar>(R.id.float_permission_tip)?.isVisible = false
    }

    /**
     * Permission refused: show the tip bar so the user can ask again.
     */
    override fun onFail() {
        if (!isAdded) return
        view?.findViewById<FloatPermissionTipBar>(R.id.float_permission_tip)?.isVisible = true
    }

    /**
     * Called by the tip bar through PermissionRequestProxy.
     */
    override fun request() {
        requestFloatPermission()
    }

    //
    // Permission process
    //
    private fun requestFloatPermission() {
        // 判断当前系统的版本SDK_INT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // From API 23 upward both branches open FloatActivity with this fragment as listener,
            // so the result reaches onSuccess or onFail.
            FloatActivity.request(requireContext(), this)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FloatActivity.request(requireContext(), this)
        } else if (Miui.rom()) {
            Miui.req(requireContext(), object : PermissionListener {
                override fun onSuccess() {}
                override fun onFail() {}
            })
        }
    }

    fun updateUserInfo(userInfo: GirgirUser.UserInfo) {
        viewModel?.updateUserInfo(userInfo)
    }

    /**
     * Returns true when there is no view model, so a missing model counts as a change.
     */
    fun checkUserInfoChanged(newUserInfo: GirgirUser.UserInfo): Boolean {
        return viewModel?.isUserInfoChanged(newUserInfo) ?: true
    }

    /**
     * 判断权限
     */
    private fun hasFloatPermission(): Boolean {
        // Below API 23 the permission is treated as granted, so checkFloatPermissionTip never
        // prompts there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.hasPermission(requireContext())
        } else true
    }

    private fun checkFloatPermissionTip() {
        // Acts only when permission is missing and the remote config value is exactly 1. The
        // dialog is shown the first time; once the view model records it as shown, or if there is
        // no view model, the tip bar appears instead.
        if (!hasFloatPermission()
            && AppConfigV2.getInt(AppConfigKey.FLOAT_PERMISSION_DIALOG_OPEN) == 1
        ) {
            val model = viewModel
            if (model != null && !model.hasShownFloatPermissionDialog()) {
                showFloatPermissionDialog()
            } else {
                view?.findViewById<FloatPermissionTipBar>(R.id.float_permission_tip)?.isVisible = true
            }
        }
    }

    private fun showFloatPermissionDialog() {
        // Queued on the root view's message queue; nothing happens if there is no root view.
        getRootView()?.post {
            CommonDialog.Builder()
                .title(getString(R.string.float_permission_tip_title))
                .content(getString(R.string.float_permission_tip))
                .cancelable(true)
                .confirmText(getString(R.string.im_go_setting))
                .outsideCancelable(true)
                .onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        requestFloatPermission()
                        // Reported only when the user confirms; the event below is sent each time
                        // the dialog is shown.
                        Axis.getService(IHiido::class.java)?.sendEvent("20111", "0002", Property().apply { putString("key1", "1") })
                    }
                })
                .build()
                .show(requireContext())

            Axis.getService(IHiido::class.java)?.sendEvent("20111", "0001")

            // Marked as shown as soon as the dialog opens, whether or not the user confirms, so
            // later resumes show the tip bar instead.
            viewModel?.setFloatPermissionDialogShown(true)
        }
    }

    /**
     * Defaults to true when the view model is missing.
     */
    fun isReadyToShow() = viewModel?.isReadyToShow() ?: true

    private fun observeMainViewModel() {
        // Activity-scoped model, so the entrance info is shared across the activity; updates are
        // ignored while the entrance container is absent.
        ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java)
                .getEntranceInfo().observe(this, Observer {
                    if (view?.findViewById<RelativeLayout>(R.id.rl_svga_entrance) != null) {
                        updateEntranceInfo(it)
                    }
                })
    }

    private fun updateEntranceInfo(info: GirgirUser.EntranceInfo?) {
        val view = view?.findViewById<RelativeLayout>(R.id.rl_svga_entrance) ?: return

        // Hidden for a null or empty icon URL. A URL ending in svga is parsed as an animation
        // under CrashGuard, so a failure is only logged; any other URL is loaded as a plain image
        // into the same SVGAImageView. In both cases the container is shown and its click opens
        // skipUrl.
        view.isVisible = if (info?.iconUrl.isNullOrEmpty()) {
            false
        } else {
            // info is non-null here because isNullOrEmpty was false.
            if (info!!.iconUrl.endsWith("svga")) {
                CrashGuard.runSafely({
                    loadSvgaEntrance(info)
                }, { throwable -> KLog.error(TAG, "parse svga error", throwable) })
            } else {
                this.view?.findViewById<RelativeLayout>(R.id.rl_svga_entrance)?.findViewById<SVGAImageView>(R.id.svga_entrance)?.let {
                    GlideUtils.loadImage(it, info.iconUrl)
                }
            }

            this.view?.findViewById<RelativeLayout>(R.id.rl_svga_entrance)?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Axis.getService(IUriService::class.java)?.handlerUri(info.skipUrl)
                        Axis.getService(IHiido::class.java)?.sendEvent("20112", "0001")
                    }
                })
            }
            true
        }
    }

    private fun loadSvgaEntrance(info: GirgirUser.EntranceInfo) {
        // The parse callback checks isAdded because it can arrive after the fragment is detached.
        val parser = SVGAParser(requireContext())
        parser.parse(URL(info.iconUrl), object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                if (isAdded) {
                    view?.findViewById<RelativeLayout>(R.id.rl_svga_entrance)?.findViewById<SVGAImageView>(R.id.svga_entrance)?.let {
                        it.setVideoItem(videoItem)
                    }
                    view?.findViewById<RelativeLayout>(R.id.rl_svga_entrance)?.findViewById<SVGAImageView>(R.id.svga_entrance)?.let {
                        it.startAnimation()
                    }
                }
            }

            override fun onError() {
                // Errors are only logged; the container stays visible.
                KLog.warn(TAG, "parse svga onError", info.iconUrl)
            }
        })
    }

    private fun initHomeAds() {
        initHomeToolbarAd()
        initHomeBarAd()
    }

    private fun initHomeToolbarAd() {
        ClickHelper.setClickListener(requireView().findViewById(R.id.iv_ad_check_in)) {
            // Check-in needs a BaseActivity; other contexts ignore the tap.
            if (context is BaseActivity) {
                DailyCheckInUtil.onCheckInClick(context as BaseActivity)
            }
        }

        // Check-in icon visibility follows DailyCheckInUtil's live value.
        DailyCheckInUtil.getCheckInVisible().observe(this, Observer {
            requireView().findViewById<ImageView>(R.id.iv_ad_check_in).isVisible = it
        })

        ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java).getHomeToolbarAds().observe(this, Observer { list ->
            val ivAdArray = arrayOf(requireView().findViewById<HomeAdView>(R.id.av_ad1), requireView().findViewById<HomeAdView>(R.id.av_ad2))
            for (index in 0 until ivAdArray.size) {
                if (list.size > index) {
                    AccountStateHelper.show(ivAdArray[index])
                    ivAdArray[index].setSrc(list[index].iconUrl)

                    // The click opens the skipUrl of the ad at the same index in the list from
                    // this update.
                    ClickHelper.setClickListener(ivAdArray[index]) {
                        Axis.getService(IUriService::class.java)?.handlerUri(list[index].skipUrl)
                    }
                } else {
                    AccountStateHelper.gone(ivAdArray[index])
                }
            }
        })
    }

    private fun initHomeBarAd() {
        //广告的点击事件
        homeBarAdAdapter.setOnItemClick { bean ->
            val uriService = Axis.getService(IUriService::class.java)
            // A tapped ad opens its jumpUrl and reports its id.
            uriService?.handlerUri(bean.jumpUrl)
            Axis.getService(IHiido::class.java)?.sendEvent("51003", "0001", bean.id.toString())
        }
        // Horizontal layout for the ad strip.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rv_ad).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_ad).adapter = homeBarAdAdapter

        HomeBarAdAdapter.setupRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_ad))

        // Hidden until a non-empty list arrives.
        AccountStateHelper.gone(view?.findViewById<RecyclerView>(R.id.rv_ad))

        // Each update replaces the adapter data; the strip shows only while the list is non-empty.
        viewModel?.getHomeBarAdList()?.observe(this, Observer {
            homeBarAdAdapter.setData(it)
            if (it.isNotEmpty()) {
                AccountStateHelper.show(view?.findViewById<RecyclerView>(R.id.rv_ad))
            } else {
                AccountStateHelper.gone(view?.findViewById<RecyclerView>(R.id.rv_ad))
            }
        })
        // The query starts after the observer is attached, so its result reaches the strip.
        viewModel?.queryHomeBarAds()
    }

    /**
     * 人脸认证监听
     */
    @Suppress("unused")
    @MessageBinding
    fun onProfileMissionEvent(event: ProfileMissionEvent) {
        val data = event.getMissionInfo()?.realpersonAvatar
        val isFinished = data?.isFinish

        // The tip hides only when AccountStateHelper.isTrue accepts isFinished, which is null when
        // mission info or avatar data is missing; otherwise it is shown and its go button opens
        // the face identification page from HOME and reports an event.
        if (AccountStateHelper.isTrue(isFinished)) {
            view?.findViewById<View>(R.id.home_face_identify_tips_view)?.isVisible = false
        } else {
            view?.findViewById<View>(R.id.home_face_identify_tips_view)?.isVisible = true
            view?.findViewById<TextView>(R.id.face_identify_tip_go)?.let { textView ->
                ClickHelper.onClick(textView) {
                    Axis.getService(IFaceIdentifyService::class.java)
                            ?.toFaceIdentifyPage(requireActivity(), IFaceIdentifyService.From.HOME)
                    Axis.getService(IHiido::class.java)?.sendEvent("50001", "0003")
                }
            }
        }
    }

}
