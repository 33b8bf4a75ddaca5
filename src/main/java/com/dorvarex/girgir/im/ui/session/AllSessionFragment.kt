/*
 * Shows the chat session list as a paged RecyclerView and layers extra entrance rows (recommend,
 * unresponse, banner, visit record, heart beat) on top each time an observed view-model stream
 * emits. onInitData wires the adapter and configures the empty/retry view. onViewReady fetches the
 * activity-scoped ChatSessionListViewModel, registers the observers and click handlers, and calls
 * initData. The actual session load is gated on the IM state: onResume loads only when HMR is
 * Opened and otherwise sets loadPending, and onIMOpenEvent either finishes that deferred load or
 * clears the list when the IM closes. Sly subscription spans onCreate to onDestroy.
 */
package com.dorvarex.girgir.im.ui.session

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.DensityUtils
import com.dorvarex.girgir.framework.util.LayoutUtils
import com.dorvarex.girgir.framework.util.dp
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.visibility
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.paging.adapter.RefreshState
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.foryouheartbeat.ForYouHeartBeatActivity
import com.dorvarex.girgir.im.ui.session.item.OfficialRecommendItem
import com.dorvarex.girgir.im.ui.session.item.HeartBeatItem
import com.dorvarex.girgir.im.ui.session.item.SessionItem
import com.dorvarex.girgir.im.ui.session.item.UnknownItem
import com.dorvarex.girgir.im.ui.session.holder.IMBannerItemBinder
import com.dorvarex.girgir.im.ui.session.holder.UnresponseItemBinder
import com.dorvarex.girgir.im.ui.session.holder.VisitRecordItemBinder
import com.dorvarex.girgir.im.ui.session.unrecievereply.UnRecieveReplySessionActivity
import com.dorvarex.girgir.im.ui.unresponsechecktimer.UserResponseCheckTimer
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.hummer.im.HMR
import com.jxenternet.honeylove.R
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.annotation.MessageBinding
import tv.athena.klog.api.KLog
import tv.athena.util.FP

class AllSessionFragment : AbsBaseFragment() {

    companion object {
        /**
         * Argument read in onCreate. When true, clicks open chats with ChatFrom.DIALOG, session
         * clicks report a different Hiido event, and the empty view is the compact variant without
         * a button.
         */
        private const val KEY_IS_FROM_DIALOG = "isFromDialog"
        private const val TAG = "AllSessionFragment"
    }

    override fun getTags(): String {
        return TAG
    }

    //load deferred until hummer opens
    private var loadPending = false

    /**
     * Built on first access and kept for the fragment's lifetime. The binder array supplies the
     * row kinds that the click handlers later tell apart by view type.
     */
    private val sessionAdapter: SessionAdapter by lazy {
        SessionAdapter(
            arrayOf(
                VisitRecordItemBinder(),
                OfficialRecommendItem(),
                SessionItem(),
                UnresponseItemBinder(),
                HeartBeatItem(),
                IMBannerItemBinder(),
                UnknownItem()
            )
        )
    }
    /**
     * Assigned only in onViewReady. Every use goes through ?., so calls made before then are
     * silently skipped.
     */
    private var viewModel: ChatSessionListViewModel? = null
    private var fromDialog = false

    override fun getRootViewLayoutResId2(): Int {
        return R.layout.fragment_all_session
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv.athena.core.sly.Sly.subscribe(this)
        // A missing arguments bundle and a missing key both yield false.
        fromDialog = arguments?.getBoolean(KEY_IS_FROM_DIALOG, false) ?: false
    }

    override fun onDestroy() {
        super.onDestroy()
        tv.athena.core.sly.Sly.unSubscribe(this)
    }

    override fun onInitData(statusInstance: Bundle?) {
        sessionAdapter.setFromDialog(fromDialog)
        requireView().findViewById<RecyclerView>(R.id.rv_all_session).adapter = sessionAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_all_session).layoutManager = LinearLayoutManagerWrapper(requireContext())
        // Fires on every refresh state, but only RefreshState.Complete (first page loaded) decides
        // whether the empty view or the list is shown.
        sessionAdapter.addOnRefreshStateListener { loadState ->
            KLog.i(tags, "StateListener addOnRefreshStateListener")
            if (loadState is RefreshState.Complete) {//加载第一页完成，判断是否隐藏或显示
                if (sessionAdapter.itemCount == 0) {
                    //没有数据，显示empty view
                    view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.visibility()
                    view?.findViewById<RecyclerView>(R.id.rv_all_session)?.gone()
                    KLog.i(
                        tags,
                        "empty_list_retry visible ${sessionAdapter.itemCount}"
                    )
                } else {
                    // Example: the banner list holds 3 entries and itemCount is 1, so the single
                    // row is taken to be the banner and the empty view is shown as well.
                    val hasBannerOnly =
                        viewModel?.bannerData()?.value?.bannerList?.isNotEmpty() == true && sessionAdapter.itemCount == 1
                    if (hasBannerOnly) {
                        //只有轮播图，一样显示empty
                        view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.visibility()
                        // The list stays visible here, unlike the zero-item case, so the banner
                        // row remains on screen alongside the empty view.
                        view?.findViewById<RecyclerView>(R.id.rv_all_session)?.visibility()
                        KLog.i(
                            tags,
                            "empty_list_retry all visible ${sessionAdapter.itemCount}"
                        )
                    } else {
                        view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.gone()
                        view?.findViewById<RecyclerView>(R.id.rv_all_session)?.visibility()
                        KLog.i(
                            tags,
                            "empty_list_retry gone ${sessionAdapter.itemCount}"
                        )
                    }
                }
            }
        }
        // Dialog mode uses a 72dp icon with a 49dp top margin and no button. The tab mode below
        // fixes the view at 100dp and adds a retry button.
        if (fromDialog) {
            view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.setIconWidth(72.dp)
            view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.setIconHeight(72.dp)
            view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.setIconMarginTop(49.dp)
            view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.showEmptyWithoutBtn(
                getString(R.string.im_all_session_empty_title),
                getString(R.string.im_all_session_empty_content),
                R.drawable.empty_no_chat_dialog
            )
        } else {
            LayoutUtils.setHeight(view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry), DensityUtils.dpToPx(100f))
            view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.showEmpty(
                getString(R.string.im_all_session_empty_content1),
                getString(R.string.room_empty_nodata_btn),
                R.drawable.empty_no_chat
            )
            view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.setOnRetryListener(View.OnClickListener {
                // The retry button does not reload; it posts a Sly message that switches the main
                // tab to "home".
                tv.athena.core.sly.Sly.postMessage(MainTabSelectEvent("home"))
            })
            view?.findViewById<EmptyListRetryContent>(R.id.empty_list_retry)?.setTitleColor(
                android.graphics.Color.parseColor("#999999")
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewReady() {
        super.onViewReady()
        // Scoped to the activity, so other fragments of the same activity share this view model
        // instance. It must be set before the observers below, since every call goes through
        // viewModel?.
        viewModel = ViewModelProvider(requireActivity())[ChatSessionListViewModel::class.java]
        // Only non-empty banner lists trigger a rebuild; an empty banner emission leaves the
        // current rows untouched.
        viewModel?.bannerChangeData()?.observe(viewLifecycleOwner, Observer {
            if (!FP.isEmpty(it.bannerList)) {
                // Every rebuild in this class calls submitSessionList first and then the show*
                // entrance calls, in this same order.
                submitSessionList()//有轮播图再更新
                addRecommendEntrance()
                addUnresponseEntrance()
                addBannerEntrance()
                addVisitorAndHeartBeatEntrance()
            }
        })
        sessionAdapter.setOnItemClickListener { _, _, position ->
            KLog.i(tags, "setOnItemClickListener() position: $position")
            // Guards against positions that no longer exist after the list changed. Out-of-range
            // clicks are only logged.
            if (position < sessionAdapter.itemCount && position >= 0) {
                // View types are matched as literal ints. Type 3 and any unlisted type fall
                // through to the empty else branch.
                when (sessionAdapter.getItemViewType(position)) {
                    // TYPE_OFFICIAL_RECOMMEND
                    1 -> {
                        Log.i("AllSessionFragment", "click TYPE_OFFICIAL_RECOMMEND item")
                        tv.athena.core.axis.Axis.getService(IHiido::class.java)?.sendEvent("20102", "0012", "2")
                    }
                    // TYPE_RECENT_VISITOR
                    0 -> {
                        // Opens the visitor page through the URI service, then tells the view
                        // model the entrance was clicked, before logging the event.
                        tv.athena.core.axis.Axis.getService(IUriService::class.java)?.handlerUri(GirgirUriConstant.VISTOR.value)
                        viewModel?.onRecentVisitorClick()
                        KLog.i(tags, "[setOnItemClickListener] TYPE_RECENT_VISITOR")
                        val property = Property()
                        // If the user service or user info is null, Kotlin's toString on null
                        // sends the string "null" as key1.
                        property.putString(
                            "key1",
                            tv.athena.core.axis.Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender.toString()
                        )
                        property.putString("key2", "1")
                        tv.athena.core.axis.Axis.getService(IHiido::class.java)?.sendEvent("20603", "0012", property)
                    }
                    // session item
                    2 -> {
                        // Relies on view type 2 rows always holding SessionWithUsers.
                        val data =
                            sessionAdapter.getItemData(position) as SessionWithUsers
                        KLog.i(tags, "[setOnItemClickListener] ${data.user.uid}")
                        ChatActivity.start(
                            activity,
                            data.session.sessionUid,
                            if (fromDialog) ChatFrom.DIALOG else ChatFrom.SESSION
                        )
                        // Dialog clicks report the session uid. Other clicks report the peer uid,
                        // with the last argument "2" when userType is 4 and "1" otherwise.
                        if (fromDialog) {//消息列表弹窗
                            tv.athena.core.axis.Axis.getService(IHiido::class.java)?.sendEvent(
                                "30901",
                                "0004",
                                data.session.sessionUid.toString()
                            )
                        } else {
                            tv.athena.core.axis.Axis.getService(IHiido::class.java)?.sendEvent(
                                "20603",
                                "0001",
                                data.user.uid.toString(),
                                "",
                                "9",
                                "0",
                                if (data.user.userType == 4) "2" else "1"
                            )
                        }
                    }
                    // heart beat match
                    5 -> {
                        ForYouHeartBeatActivity.start(requireContext())
                        // Clears the heart beat unread flag once the page has been opened.
                        viewModel?.setHeartBeatUnread(false);
                    }
                    // un-received reply sessions
                    4 -> {
                        context?.startActivity(Intent(context, UnRecieveReplySessionActivity::class.java))
                        tv.athena.core.axis.Axis.getService(IHiido::class.java)?.sendEvent("30201", "0007")
                    }
                    else -> {
                    }
                }
            } else {
                KLog.i(
                    tags,
                    "[setOnItemClickListener] position数组越界${position} ${sessionAdapter.itemCount}"
                )
            }
        }
        // Long press acts only on SessionWithUsers rows, so entrance rows are ignored. Confirming
        // the dialog hands the session to IMDataRepository.deleteSession.
        sessionAdapter.setOnItemLongClickListener { _, _, position ->
            KLog.i(tags, "setOnItemLongClickListener() position: $position")
            if (position < sessionAdapter.itemCount && position >= 0) {
                val data = sessionAdapter.getItemData(position)
                if (data is SessionWithUsers) {
                    CommonDialog.Builder()
                        .setMessage(getString(R.string.im_delete_chat_message))
                        .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                IMDataRepository.deleteSession(data.session);
                            }
                        })
                        .build()
                        .show(this@AllSessionFragment)
                }
            } else {
                KLog.i(
                    tags,
                    "[setOnItemLongClickListener] position数组越界${position} ${sessionAdapter.itemCount}"
                )
            }
        }

        // Each paging emission rebuilds the whole list plus its entrances, then logs the resulting
        // item count.
        viewModel?.sessionListData()?.observe(viewLifecycleOwner, androidx.lifecycle.Observer<PagingData<SessionWithUsers>> {
            submitSessionList()
            addRecommendEntrance()
            addUnresponseEntrance()
            addBannerEntrance()
            addVisitorAndHeartBeatEntrance()
            KLog.i(
                tags,
                "sessionListData size= ${sessionAdapter.itemCount}"
            )
        });
        viewModel?.recommendLiveData()?.observe(viewLifecycleOwner, Observer {
            submitSessionList()//每次更新都重新添加
            addRecommendEntrance()
            addUnresponseEntrance()
            addBannerEntrance()
            addVisitorAndHeartBeatEntrance()
        })
        // One observer is shared by the visit record and heart beat streams. The emitted value is
        // ignored; any emission just triggers a rebuild.
        val entranceObserver = Observer<Any?> {
            submitSessionList()
            addRecommendEntrance()
            addUnresponseEntrance()
            addBannerEntrance()
            addVisitorAndHeartBeatEntrance()
        }
        viewModel?.visitRecordLiveData()?.observe(viewLifecycleOwner, entranceObserver)
        viewModel?.heartBeatLiveData()?.observe(viewLifecycleOwner, entranceObserver)
        // Called last, after all observers and listeners are in place.
        viewModel?.initData()
    }

    override fun onTabSelect() {
        super.onTabSelect()
        viewModel?.onTabSelect()
    }

    override fun onResume() {
        super.onResume()
        KLog.i(tags, "onResume")
        // Example: on a resume during IM startup, state is not Opened, so no request is made and
        // loadPending is set. A later IMOpenStatusEvent with isOpen true then calls loadData.
        if (HMR.getState() != HMR.State.Opened) {//hummer关闭状态或尚未初始化
            KLog.i(tags, "loadDataFailWhenHummerNotOpen")
            loadPending = true;
        } else {
            loadData()
        }
    }

    /**
     * The inherited active flag makes loadSessions run once until onIMOpenEvent resets it on
     * close.
     */
    private fun loadData() {
        if (!active) {
            KLog.i(tags, "loadData 第一次页面真实展示才请求数据")
            active = true
            viewModel?.loadSessions()
        }
    }

    // submits the current paging data, or an empty list when there is none
    private fun submitSessionList() {
        // Null before the paging LiveData has emitted; in that case an empty list is submitted
        // instead.
        val sessionList = viewModel?.sessionListData()?.value
        sessionList?.also { sessions ->
            sessionAdapter.submitData(lifecycleScope, sessions)
        } ?: sessionAdapter.submitList(lifecycleScope, arrayListOf())
    }

    private fun addUnresponseEntrance() {
        viewModel?.unresponseData()?.let {
            // Entrance is added only when the view model's data marks it to be shown; otherwise
            // nothing is added.
            if (it.showEntrance) {
                sessionAdapter.showUnresponseEntrance(it)
            }
        }
    }

    private fun addRecommendEntrance() {
        viewModel?.recommendData()?.let {
            if (it.shouldShow()) {
                sessionAdapter.showRecommendEntrance(it)
            }
        }
    }

    private fun addVisitorAndHeartBeatEntrance() {
        // No show gate here. Each entrance is passed on whenever its data is non-null.
        viewModel?.visitRecordData()?.let { sessionAdapter.showVisitRecord(it) }
        viewModel?.heartBeatData()?.let { sessionAdapter.showHeartBeat(it) }
    }

    private fun addBannerEntrance() {
        // Reads the current banner value directly rather than waiting for an emission.
        viewModel?.bannerData()?.value?.let {
            if (!FP.isEmpty(it.bannerList)) {
                sessionAdapter.showBanner(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops UserResponseCheckTimer when the view goes away.
        UserResponseCheckTimer.stop()
    }

    /**
     * Reached through Sly; the companion binder class forwards IMOpenStatusEvent messages here.
     */
    @MessageBinding
    fun onIMOpenEvent(event: IMOpenStatusEvent) {
        KLog.i(tags, "onIMOpenEvent $event")
        // On close, sessions are cleared but the entrances are re-added, and active is reset so
        // the next loadData requests again. On open, a load runs only if onResume had set
        // loadPending.
        if (!event.isOpen) {
            sessionAdapter.submitList(lifecycleScope, arrayListOf())
            addRecommendEntrance()
            addUnresponseEntrance()
            addBannerEntrance()
            addVisitorAndHeartBeatEntrance()
            active = false;
        } else if (loadPending) {
            KLog.i(tags, "loadData after Hummer Open")
            loadPending = false;
            loadData()
        }
    }
}
