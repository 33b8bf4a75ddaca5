/*
 * Shows a paged, pull-to-refresh list of users loaded through ChatRepository.getLikerList. Tapping
 * a row's head opens that user's profile, and tapping the row opens a chat, but each does so only
 * while the network is available. onCreate sets up the list, wires the listeners, then requests
 * page 1. Refresh replaces the list. Load-more appends the callback's list only when its page
 * number is above the last refreshed page. Load-more is turned off after any empty result.
 */
package com.dorvarex.girgir.im.ui.foryouheartbeat

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.widget.ClickHelper as ClickUtils
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.profile.api.IUserService
import com.jxenternet.honeylove.R
import kotlinx.android.synthetic.main.fl.*

import tv.athena.core.axis.Axis
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

/**
 * <p>
 *     为你心动列表
 */
class ForYouHeartBeatActivity : BaseActivity() {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, ForYouHeartBeatActivity::class.java))
        }
    }

    /**
     * Incremented before every request and passed to getLikerList; the callback here never reads
     * it back.
     */
    private var requestCount = 0
    /**
     * Page number from the last refresh callback, and only a refresh updates it; at -1 any
     * load-more page is appended.
     */
    private var loadedPage = -1
    /**
     * Page to ask for next: set to 1 on refresh and raised by one on load-more before the request,
     * with no rollback whatever the result.
     */
    private var page = 1
    private val forYouHeartAdapter by lazy { ForYouHeartAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fl)

        // The adapter must be attached before the listeners set its clickListener, and before the
        // first load delivers data into it.
        initRecyclerView()
        initListeners()
        loadFirstPage()
    }

    private fun initRecyclerView() {
        rv_list.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        rv_list.adapter = forYouHeartAdapter

        // 无数据时显示的占位图和提示文案
        val emptyView = EmptyListRetryContent(this, null)
        // Shown by the adapter whenever its data is empty, including when the first page comes
        // back empty.
        emptyView.showEmptyWithoutBtn("今日暂无为你心动", "", R.drawable.icon_empty_msg)
        forYouHeartAdapter.setEmptyView(emptyView)
    }

    private fun initListeners() {
        forYouHeartAdapter.clickListener = (object : ForYouHeartAdapter.OnViewClickListener {
            override fun onHeadClick(user: GirgirUser.UserInfo) {
                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
                    ToastUtils.showToastRes(R.string.network)
                    return
                }

                // The safe call means nothing happens if no IUserService is registered.
                Axis.getService(IUserService::class.java)?.toProfileByUserInfo(
                    user,
                    "8"
                )
            }

            override fun onItemClick(user: GirgirUser.UserInfo) {
                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
                    ToastUtils.showToastRes(R.string.network)
                    return
                }

                Axis.getService(IIMChatService::class.java)?.toChat(
                    this@ForYouHeartBeatActivity,
                    user.uid,
                    ChatFrom.PROFILE
                )
            }
        })

        ClickUtils.setOnClickAction(iv_back) {
            finish()
        }
        refresh_layout.setOnRefreshListener {
            loadData(true)
        }
        refresh_layout.setOnLoadMoreListener {
            loadData(false)
        }
    }

    private fun loadFirstPage() {
        loadData(true)
    }

    /**
     * Every call, refresh or not, sends a new request; a later callback for the same kind of
     * request does not cancel an earlier one.
     */
    private fun loadData(clearAll: Boolean) {
        if (clearAll) {
            page = 1
        } else {
            page++
        }
        requestCount++
        ChatRepository.getLikerList(page, clearAll, requestCount) { isRefresh, pageNo, list ->
            if (isRefresh) {
                refresh_layout.finishRefresh()
                // A refresh replaces everything already shown, including pages added by load-more.
                forYouHeartAdapter.setNewData(list)
                loadedPage = pageNo
                // An empty first page disables load-more, so an empty list cannot ask for page 2.
                refresh_layout.setEnableLoadMore(list.isNotEmpty())
            } else {
                refresh_layout.finishLoadMore()
                // Example: a refresh returns pageNo 1, so loadedPage is 1. A load-more for page 2
                // passes since 2 > 1 and is appended, while a load-more callback with pageNo 1 is
                // dropped.
                if (pageNo > loadedPage) {
                    forYouHeartAdapter.addData(list)
                    // An empty page ends paging until the next refresh turns load-more back on.
                    refresh_layout.setEnableLoadMore(list.isNotEmpty())
                    if (list.isEmpty()) {
                        ToastUtils.showToast("没有更多数据了")
                    }
                }
            }
        }
    }
}
