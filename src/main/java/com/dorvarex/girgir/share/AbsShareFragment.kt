/*
 * Provides a base fragment that lists share targets in a RecyclerView and sends a room-invite chat
 * message to a chosen user. Subclasses supply the data: initObservers starts observeData in the
 * lifecycle scope, then calls loadData, and subclasses push results into the InnerShareAdapter
 * through notifyDataChanged2. The fragment registers itself as the adapter's callback, which
 * supplies sendInviteMsg and getReportPosition, and tapping a row opens that user's profile. The
 * shared image and scheme URI come from the fragment arguments and are combined with the current
 * room's title, live mode and sid from the blind-date service.
 */
package com.dorvarex.girgir.share

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.share.adapter.InnerShareAdapter
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.bean.AppShareData
import kotlinx.android.synthetic.main.fmt_share.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import kotlin.LazyThreadSafetyMode

abstract class AbsShareFragment : AbsBaseFragment(), InnerShareAdapter.Callback {
    override fun getLayoutId(): Int
        = 2131427847

    private var adapter: InnerShareAdapter? = null
    /**
     * The view is built once on first access with no locking, so it must only be read from the
     * main thread. The same instance is reused as the adapter's empty view.
     */
    @get:JvmName("lazyEmptyView") private val emptyView by lazy(LazyThreadSafetyMode.NONE) {
        createEmptyView()
    }

    private var shareData: ShareData? = null

    abstract fun getReportPos(): Int

    abstract fun getEmptyText(): String

    abstract fun getEmptyIconRes(): Int

    companion object

    private fun createEmptyView(): EmptyListRetryContent {
        return EmptyListRetryContent(requireContext()).apply {
            showEmpty(getEmptyText(), "", getEmptyIconRes())
            setIconWidth(AccountStateHelper.dp2px(72))
            setIconHeight(AccountStateHelper.dp2px(72))
            setIconMarginTop(AccountStateHelper.dp2px(49))
            // Hides the retry button, so the empty state shows only the icon and text.
            findViewById<Button>(com.jxenternet.honeylove.R.id.btn_click).visibility = View.INVISIBLE

            setRefreshTvSize(12f)
            setRootViewBackgroundColor(Color.parseColor("#000000"))
        }

    }

    abstract fun loadData()

    abstract suspend fun observeData(scope: CoroutineScope)

    override fun initViews(savedInstanceState: Bundle?) {
        val linearLayoutManager = LinearLayoutManagerWrapper(requireContext())
        recyclerView?.layoutManager = linearLayoutManager

        adapter = InnerShareAdapter().apply {
            recyclerView?.adapter = this
            setCallback(this@AbsShareFragment)
            setEmptyView(this@AbsShareFragment.getEmptyView())
            setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    pos: Int
                ) {
                    // Assumes every adapter item is an AppShareData, and the cast throws
                    // otherwise.
                    val shareInfo = adapter.data[pos] as AppShareData
                    KLog.i(
                        "BaseShareFragment",
                        "setOnItemClickListener() position: $pos, uid: ${shareInfo.userInfo.uid}"
                    )
                    Axis.getService(IUserService::class.java)?.toProfileByUserInfo(shareInfo.userInfo, "share")
                }
            })
        }


    }

    override fun initObservers() {
        lifecycleScope.launch {
            observeData(this)
        }
        // The collector is launched before loadData runs, and shareData is set only after both.
        // While shareData is null, sendInviteMsg falls back to empty strings and sends no image or
        // URI.
        loadData()
        shareData = arguments?.getSerializable("key_share_data_bundle") as ShareData?

    }

    override fun sendInviteMsg(uid: Long,callback: ((sendSuccess: Boolean) -> Unit)?) {
        // 0 when the room's live mode is 1, otherwise 1
        val isVideo = if ((Axis.getService(IBlinddate::class.java)?.curRoomLiveMode() ?: 0) == 1) 0 else 1
        val roomTitle = Axis.getService(IBlinddate::class.java)?.roomTitle ?: ""
        // Titles longer than 10 characters are cut. For example, a 14-character title becomes its
        // first 10 characters plus "...", 13 characters in all. The full title is still passed
        // separately as the message title.
        val tittle = if (roomTitle.length > 10) roomTitle.take(10) + "..." else roomTitle
        Axis.getService(IIMChatService::class.java)?.sendShareMsg(
            uid,
            roomTitle,
            "我正在【$tittle】热聊中，快来找我吧~",
            shareData?.imageUrl ?: "",
            shareData?.schemeUri ?: "",
            Axis.getService(IBlinddate::class.java)?.roomSid ?: 0L,
            isVideo,
            callback
        )
    }

    override fun getReportPosition(): Int = getReportPos()

    protected fun notifyDataChanged2(data: MutableList<AppShareData>) {
        Log.i("BaseShareFragment", "notifyDataChanged() size: ${data.size}")
        adapter?.setNewData(data)
    }

    override fun onDestroy() {
        // The adapter is released here. notifyDataChanged2 uses a safe call, so updates that
        // arrive after destroy are dropped.
        adapter = null
        shareData = null
        super.onDestroy()
    }

    /**
     * A View can have only one parent. The cached view is detached from any earlier parent first,
     * so it can be attached again after the fragment's views are recreated.
     */
    private fun getEmptyView(): EmptyListRetryContent {
        (emptyView.parent as? ViewGroup)?.removeView(emptyView)
        return emptyView
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
