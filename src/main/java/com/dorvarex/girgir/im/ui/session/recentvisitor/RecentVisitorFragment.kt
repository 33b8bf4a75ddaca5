/*
 * Shows the visitors of the current user's profile in a pull-to-refresh list. It sends taps to a
 * profile, a chat or a membership purchase. initView wires the views and the adapter, observeData
 * attaches an activity-scoped RecentVisitorViewModel and a current-user observer, and onResume
 * asks for the first page again. Results arrive through resultLiveData, which replaces or appends
 * adapter data and then picks between the list and the empty view. Registering with Sly between
 * onCreate and onDestroy lets VIP, user-info and invisible events reach the @MessageBinding
 * handlers. The view model's showAll flag, derived from the current user, also controls load-more
 * and the membership prompts.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues
import com.dorvarex.girgir.commonresource.widget.AnimationRefreshHeader
import com.dorvarex.girgir.commonresource.widget.LoadMoreFooter
import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.data.event.InvisibleEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserInfoUpdateEvent
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import com.jxenternet.honeylove.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtils

class RecentVisitorFragment : AbsBaseFragment() {

    companion object {
        private const val TAG = "RecentVisitorFragment"
    }

    private var adapter: RecentVisitorAdapter? = null
    private var viewModel: RecentVisitorViewModel? = null
    // The banned tips are only shown the first time the view is set up
    private var bannedTipsShown = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_recent_visitor
    }

    override fun getTags(): String {
        return "RecentVisitorFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unRegister(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val userInfo = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
        val gender = userInfo?.gender ?: 0
        // Reports the page view with the current user's gender, or 0 when the user service or user
        // info is unavailable.
        Axis.getService(IHiido::class.java)?.sendEvent("20201", "0004", gender.toString(), "1")
        requireView().findViewById<TextView>(R.id.tv_recent_visitor_check).setOnClickListener {
            subscribeMember()
        }
        requireView().findViewById<View>(R.id.ll_empty).findViewById<TextView>(R.id.tv_become_vip).setOnClickListener {
            subscribeMember()
        }
        // Starts with no data; the resultLiveData observer fills it once the view model answers.
        adapter = RecentVisitorAdapter(null)
        adapter?.viewClickListener = object : RecentVisitorAdapter.OnViewClickListener {
            override fun onHeadClick(user: GirgirUser.UserInfo) {
                // Each of these clicks checks the network first, so with no connection only a
                // toast appears and no navigation happens.
                if (!NetworkUtils.isNetworkAvailable(AppContext.instance())) {
                    ToastUtil.showToast(R.string.core_network_error_tip)
                } else {
                    Axis.getService(IUserService::class.java)?.toProfileByUserInfo(user, "8")
                }
            }

            override fun onItemClick(user: GirgirUser.UserInfo) {
                if (!NetworkUtils.isNetworkAvailable(AppContext.instance())) {
                    ToastUtil.showToast(R.string.core_network_error_tip)
                } else {
                    Axis.getService(IIMChatService::class.java)?.toChat(requireContext(), user.uid, ChatFrom.PROFILE)
                }
            }

            override fun onUserGroupClick() {
                subscribeMember()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // Pull-to-refresh passes false and load-more passes true; the observer in
                // observeData uses the result's loadMore flag to decide between replacing and
                // appending.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    viewModel?.loadData(false)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    viewModel?.loadData(true)
                }

            })

            // Load-more cannot be triggered until the list fills the screen, and it is further
            // gated by showAll in observeData.
            setEnableLoadMoreWhenContentNotFull(false)
            setRefreshHeader(AnimationRefreshHeader(requireContext()))
            setRefreshFooter(LoadMoreFooter(requireContext()))
        }

        // Both the list and the empty view stay hidden until the first result arrives and
        // updateEmptyView picks one of them.
        requireView().findViewById<View>(R.id.ll_empty).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.GONE
        // The tips are visible only on the first initView call for this fragment instance, because
        // the flag is set straight afterwards and never reset.
        requireView().findViewById<TextView>(R.id.tv_banned_tips).visibility =
            if (bannedTipsShown) View.GONE else View.VISIBLE
        bannedTipsShown = true
    }

    /**
     * Shared by the check button, the empty view's become-VIP button and the adapter's user-group
     * click. It returns silently when no pay service is registered. On success it shows a toast
     * and reports code "1000"; on failure it reports the failure code.
     */
    private fun subscribeMember() {
        if (!NetworkUtils.isNetworkAvailable(AppContext.instance())) {
            ToastUtil.showToast(R.string.core_network_error_tip)
            return
        }
        val payService = Axis.getService(IPayDiffService::class.java) ?: return
        payService.subscribeMember(requireActivity(), IMiddlePayService.ChargeSource.ROOM_CHARGE, "1", object : IPayCallback<String> {
            override fun onPayStart() {
            }

            override fun onSuccess(s: String?, bean: PayCallBackBean?) {
                KLog.debug(TAG, "success: $s")
                ToastUtil.showToast(AppContext.instance().getString(R.string.recent_visitor_upgrade_success))
                Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY, "1000")
            }

            override fun onFail(code: Int, failReason: String?, bean: PayCallBackBean?) {
                KLog.debug(TAG, "fail: code=$code, reason=$failReason")
                Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY, code.toString())
            }

            override fun onPayStatus(ps: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
            }
        })
    }

    /**
     * The isAdded and isFinishing guards come before requireActivity and the dialog, because
     * requireActivity throws when the fragment is detached.
     */
    @MessageBinding
    fun onVipChangeEvent(event: VipChangeEvent) {
        if (!isAdded) {
            KLog.info(TAG, "onVipChangeEvent !isAdded return")
            return
        }
        if (requireActivity().isFinishing) {
            KLog.info(TAG, "onVipChangeEvent isFinishing return")
            return
        }
        // A dialog is shown for every event whose vipLevelInfo is non-null. Custom tips are set
        // only when the level goes from SENIOR to NORMAL; any other change shows the dialog
        // without them.
        event.vipLevelInfo?.let {
            val vipOpenSuccessDialog = VipPaySuccessDialog()
            if (UserVipLevel.NORMAL.level == it.vipLevel) {
                event.previousVipLevelInfo?.let { pVipLevelInfo ->
                    if (UserVipLevel.SENIOR.level == pVipLevelInfo.vipLevel) {
                        KLog.info(TAG, "senior vip downgrade to normal vip")
                        vipOpenSuccessDialog.setTips(ResourceValues.getString(R.string.chat_vip_downgrade_tips))
                    }
                }
            }
            vipOpenSuccessDialog.show(requireActivity())
        }
    }

    override fun onResume() {
        super.onResume()
        KLog.info(TAG, "onResume")
        // Reloads the first page on every resume. This does nothing while viewModel is still null.
        viewModel?.loadData(false)
    }

    @MessageBinding
    fun onUserInfoUpdateEvent(event: UserInfoUpdateEvent) {
        KLog.info(TAG, "onUserInfoUpdateEvent  ${event.uid}")
        // Changes to the current user are ignored here. For anyone else, the return ends the whole
        // method at the first visitor whose uid matches, so at most one reload is requested per
        // event.
        if (event.uid != AuthHelper.getUid()) {
            adapter?.data?.forEach { item ->
                if (item is VisitorItem) {
                    item.data?.userInfo?.let {
                        if (it.uid == event.uid) {
                            viewModel?.loadData(false)
                            return
                        }
                    }
                }
            }
        }
    }

    override fun observeData() {
        viewModel = ViewModelProvider(requireActivity()).get(RecentVisitorViewModel::class.java)
        // A load-more result is appended only when it succeeded and carries data. A refresh result
        // replaces the list only on success, so a failed refresh keeps the old items. Either way
        // the refresh layout is told whether the load succeeded.
        viewModel?.resultLiveData?.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            if (it.loadMore) {
                if (it.success && it.data != null) {
                    adapter?.addData(it.data)
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishLoadMore(it.success)
            } else {
                if (it.success) {
                    adapter?.setNewData(it.data?.toMutableList())
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh(it.success)
            }
            // Runs after both branches, so a failed load still updates the visibility of the empty
            // view and the list.
            updateEmptyView(adapter?.itemCount ?: 0)
            // The no-more-data state is set or cleared on every result, so a later refresh that
            // has more pages re-enables loading.
            if (it.noMore) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishLoadMoreWithNoMoreData()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .resetNoMoreData()
            }
        })
        Axis.getService(IUserService::class.java)?.apply {
            // Recomputes showAll whenever the current user changes. Example: if showAll was false
            // and the user gains vipLevelInfo, it becomes true, changed is true and the first page
            // reloads. If showAll stays the same, no reload happens. Load-more is enabled only
            // when showAll is true.
            observeCurrentUserInfo(this@RecentVisitorFragment, Observer {
                it ?: return@Observer
                val showAll = isEligibleUser(it)
                val changed = viewModel?.showAll != showAll
                viewModel?.showAll = showAll

                if (viewModel !=null && changed) {
                    viewModel?.loadData(false)
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .setEnableLoadMore(showAll)
            })
        }
    }

    /**
     * True for any user with VIP info or with gender 0. A gender-1 user without VIP info gets
     * false.
     */
    private fun isEligibleUser(userInfo: GirgirUser.UserInfo) =
        userInfo.vipLevelInfo != null || userInfo.gender == 0

    /**
     * Looks for the first visitor row (itemType 0) whose uid equals the event's uid, ignoring uids
     * of 0 or less. Only that row is rebound, using payload 1, so the adapter can do a partial
     * update instead of a full rebind.
     */
    @MessageBinding
    fun handlerInvisibleEvent(event: InvisibleEvent) {
        var targetPosition: Int? = null
        adapter?.data?.forEachIndexed { index, baseEntity ->
            if (targetPosition == null && event.invisibleUid > 0 && baseEntity.itemType == 0 && event.invisibleUid == ((baseEntity as? VisitorItem)?.data?.userInfo?.uid)) {
                targetPosition = index
            }
        }
        if (targetPosition != null && targetPosition!! >= 0) {
            adapter?.notifyItemChanged(targetPosition!!, 1)
        }
    }

    /**
     * Empty case: the become-VIP button shows only when showAll is false. Non-empty case: the
     * check button appears only when showAll is false and there are more than 3 items. For
     * example, 2 items hide it and 5 items show it.
     */
    private fun updateEmptyView(itemCount: Int) {
        if (itemCount == 0) {
            requireView().findViewById<View>(R.id.ll_empty).findViewById<TextView>(R.id.tv_become_vip).visibility =
                if (viewModel?.showAll == true) View.GONE else View.VISIBLE
            requireView().findViewById<View>(R.id.ll_empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_recent_visitor_check).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.ll_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_recent_visitor_check).visibility =
                if (viewModel?.showAll == true || itemCount <= 3) View.GONE else View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
