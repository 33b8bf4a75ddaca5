/*
 * Shows the intimate chat session list in a RecyclerView, with a recent-visitor entry and session
 * rows. Paged data comes from an activity-scoped ChatSessionListViewModel through LiveData and is
 * submitted to SessionAdapter. An empty view replaces the list when a refresh completes with no
 * items. A dropdown switches between sort by intimacy and sort by update time; the choice is
 * stored in CommonPref and the list is reloaded. Loading waits until HMR is open: onResume sets
 * loadPending, and an IMOpenStatusEvent received over the Sly subscription then runs the load.
 */
package com.dorvarex.girgir.im.ui.session

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator

import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.visible
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.paging.adapter.RefreshState
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.config.IntimateListConfig
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.event.InvisibleChangeEvent
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.session.item.RecentVisitorItem
import com.dorvarex.girgir.im.ui.session.item.SessionItem
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.hummer.im.HMR
import com.yy.hiidostatis.defs.obj.Property

import com.jxenternet.honeylove.R

import kotlinx.android.synthetic.main.fragment_intimate_session.*

import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.pref.CommonPref

class IntimateSessionFragment : AbsBaseFragment() {
    /**
     * Click handling below tells rows apart by adapter view type: 0 is the recent-visitor entry
     * and 2 is a session row.
     */
    private val sessionAdapter by lazy {
        SessionAdapter(arrayOf(RecentVisitorItem(), SessionItem()))
    }
    /**
     * Null until onViewReady sets it. Every use goes through ?., so calls made before then do
     * nothing.
     */
    private var viewModel: ChatSessionListViewModel? = null
    override fun getTags(): String {
        return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing lets the @MessageBinding methods below receive Sly messages. The unSubscribe
        // call in onDestroy ends this, so events stop once the fragment is destroyed.
        Sly.subscribe(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    override fun getLayoutResId() = R.layout.fragment_intimate_session


    override fun initViews(bundle: Bundle?) {
        sessionAdapter.useEmpty(true)
        sessionAdapter.useFooter(true)
        rv_intimate_session.adapter = sessionAdapter
        rv_intimate_session.layoutManager = LinearLayoutManagerWrapper(requireContext())
        (rv_intimate_session.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Any tap first closes the sort dropdown and sets the arrow's scale back to -1 on both
        // axes, which is its closed orientation.
        sessionAdapter.setOnItemClickListener { _, _, position ->
            ll_orderby_option.setVisibility(View.GONE)
            iv_orderby.scaleX = -1.0f
            iv_orderby.scaleY = -1.0f
            when (sessionAdapter.getItemViewType(position)) {
                // session item
                2 -> {
                    // This cast relies on view type 2 rows holding SessionWithUsers.
                    val sessionWithUsers = sessionAdapter.getData(position) as SessionWithUsers
                    KLog.info(
                        TAG, "[setOnItemClickListener] ${sessionWithUsers.user.uid}"
                    )
                    // The ChatFrom source is DIALOG when the adapter reports isDialog() and
                    // SESSION otherwise.
                    ChatActivity.navigate(
                        activity,
                        sessionWithUsers.session.sessionUid,
                        if (sessionAdapter.isDialog()) ChatFrom.DIALOG else ChatFrom.SESSION
                    )
                    // The last argument maps user type: userType 4 is sent as "2", and any other
                    // type, for example 1, is sent as "1".
                    Axis.getService(IHiido::class.java)?.sendEvent(
                        "20603",
                        "0001",
                        sessionWithUsers.user.uid.toString(), "", "9", "0",
                        if (sessionWithUsers.user.userType == 4) "2" else "1"
                    )
                }
                // recent visitor entry
                0 -> {
                    Axis.getService(IUriService::class.java)?.handlerUri(GirgirUriConstant.VISTOR.value)
                    viewModel?.onRecentVisitorClick()
                    KLog.info(TAG, "[setOnItemClickListener] TYPE_RECENT_VISITOR")
                    val property = Property()
                    // If the user service or the current user is missing, the nullable gender
                    // becomes the string "null".
                    property.putString(
                        "key1",
                        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender.toString()
                    )
                    property.putString("key2", "1")
                    Axis.getService(IHiido::class.java)?.sendEvent("20603", "0012", property)
                }
            }
        }
        // Long press acts only on SessionWithUsers rows, so the visitor entry is ignored.
        // Confirming the dialog deletes the session through DeleteConfirmListener.
        sessionAdapter.setOnItemLongClickListener { _, _, position ->
            val data = sessionAdapter.getData(position)
            if (data is SessionWithUsers) {
                CommonDialog.Builder()
                    .content(getString(R.string.im_delete_chat_message))
                    .onConfirmListener(
                        DeleteConfirmListener(data)
                    )
                    .build().show(this)
            }
        }
        // Only the Complete state is handled. With zero items the empty view replaces the list;
        // otherwise the list is shown again.
        sessionAdapter.addOnRefreshStateListener {
            KLog.info(TAG, "addOnRefreshStateListener")
            if(it is RefreshState.Complete)
            {
                if(sessionAdapter.itemCount==0){
                    empty_list_retry?.visible()
                    rv_intimate_session?.gone()
                    KLog.info(TAG, "empty_list_retry visible")
                }else{
                    empty_list_retry?.gone()
                    rv_intimate_session?.visible()
                    KLog.info(TAG, "empty_list_retry gone")
                }
            }

        }
        empty_list_retry?.setOnRetryListener(RetryClickListener)
        // The empty tip is filled with a threshold from remote config. Male users get
        // intimacyNeedShowValueMale (2 if the config is missing). Everyone else gets
        // intimacyNeedShowValueFemale (15 if missing). A missing user service counts as not male,
        // so it yields 15.
        empty_list_retry?.showEmpty(
            getString(
                R.string.im_intimate_empty_tips,
                if (Axis.getService(IUserService::class.java)?.currentIsMale()
                        ?: false
                ) (AppConfigV2.getConfig(
                    AppConfigKey.INTIMACY_LIST_CONFIG,
                    IntimateListConfig::class.java
                )?.intimacyNeedShowValueMale ?: 2) else (AppConfigV2.getConfig(
                    AppConfigKey.INTIMACY_LIST_CONFIG,
                    IntimateListConfig::class.java
                )?.intimacyNeedShowValueFemale ?: 15)
            ),
            getString(R.string.room_empty_nodata_btn),
            R.drawable.icon_intimate_tag
        )
        empty_list_retry?.setTitleColor(Color.parseColor("#999999"))
        // Opening the dropdown sets the arrow scale to 1; each path that closes it sets the scale
        // back to -1.
        ll_orderby.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ll_orderby_option.setVisibility(View.VISIBLE)
                iv_orderby.scaleX = 1.0f
                iv_orderby.scaleY = 1.0f

            }

        })
        tv_orderby_updatetime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Setting false makes the observer in onViewReady update the labels, and the
                // preference keeps the choice. The list then reloads. The scroll to the top waits
                // 300 ms so it runs after the new order arrives, and the isAdded check skips it if
                // the fragment has been detached.
                viewModel?.orderByIntimateLiveData()?.value = false
                CommonPref.instance()?.putBoolean("isOrderByIntimate",false)
                ll_orderby_option.setVisibility(View.GONE)
                iv_orderby.scaleX = -1.0f
                iv_orderby.scaleY = -1.0f
                viewModel?.loadIntimateSessionList()
                rv_intimate_session.postDelayed(object : Runnable {
                    override fun run() {
                        if (isAdded) {
                            rv_intimate_session.scrollToPosition(0)
                        }
                    }

                }, 300)
                Axis.getService(IHiido::class.java)?.sendEvent("30201", "0015", "1")
            }

        })
        tv_orderby_itnimate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This mirrors the update-time handler, but stores true for sort by intimacy and
                // sends "2" as the statistics value.
                viewModel?.orderByIntimateLiveData()?.value = true
                CommonPref.instance()?.putBoolean("isOrderByIntimate",true)
                ll_orderby_option.setVisibility(View.GONE)
                iv_orderby.scaleX = -1.0f
                iv_orderby.scaleY = -1.0f
                viewModel?.loadIntimateSessionList()
                rv_intimate_session.postDelayed(object : Runnable {
                    override fun run() {
                        if (isAdded) {
                            rv_intimate_session.scrollToPosition(0)
                        }
                    }

                }, 300)
                Axis.getService(IHiido::class.java)?.sendEvent("30201", "0015", "2")
            }

        })

    }

    override fun onViewReady() {
        super.onViewReady()
        // Scoping to the activity means any fragment of that activity asking for
        // ChatSessionListViewModel gets this same instance and shares its LiveData.
        viewModel = ViewModelProvider(requireActivity()).get(
            ChatSessionListViewModel::class.java
        )
        // The observer shows the active sort name and gives the selected option color_0 and the
        // other color_8E8E93.
        viewModel?.orderByIntimateLiveData()?.observe(viewLifecycleOwner) {
            tv_orderby_select.setText(getString(if (it) R.string.im_order_by_intimate else R.string.im_order_by_updatetime))
            tv_orderby_updatetime.setTextColor(ContextCompat.getColor(requireContext(),if (it) R.color.color_8E8E93 else R.color.color_0))
            tv_orderby_itnimate.setTextColor(ContextCompat.getColor(requireContext(),if (it) R.color.color_0 else R.color.color_8E8E93))
        }
        // Only the non-empty case is handled here: the list is shown and the empty view hidden.
        // The empty case is left to the refresh-state listener.
        viewModel?.intimateSessionListData()?.observe(viewLifecycleOwner) {
            it?.let { it1 -> sessionAdapter.submitData(lifecycleScope, it1);  }
            KLog.info(TAG, "intimateSessionListData size= ${sessionAdapter.itemCount}")
            if (sessionAdapter.itemCount > 0) {
                if (empty_list_retry.visibility != View.GONE) {
                    empty_list_retry?.gone()
                }
                if (rv_intimate_session.visibility != View.VISIBLE) {
                    rv_intimate_session?.visible()
                }
            }
        }
    }


    /**
     * The active flag makes loading run once per activation. onIMOpenEvent clears it when IM
     * closes, so the next call loads again.
     */
    private fun loadData() {
        if (!isActive()) {
            KLog.info(TAG, "loadData 第一次页面真实展示才请求数据")
            setActive(true)
            viewModel?.loadIntimateSessionList()
            viewModel?.loadSessionData()
        }
    }

    override fun onResume() {
        super.onResume()
        KLog.info(TAG, "onResume")
        // While HMR is not open, loading is deferred through loadPending and onPageResume is
        // skipped. onIMOpenEvent runs the deferred load when the open event arrives.
        if (HMR.getState() != HMR.State.Opened) {
            KLog.info("SessionListFragment", "loadDataFailWhenHummerNotOpen")
            loadPending = true
        } else {
            loadData()
            viewModel?.onPageResume()
        }

    }

    @MessageBinding
    fun onInvisibleChangeEvent(event: InvisibleChangeEvent) {
        KLog.info(TAG, "onOnlineInvisibleEvent received event $event.")
        // This picks the other party's uid. If the current user is the operator, the relative uid
        // is used; otherwise the operator's uid is used. For example, with operator 5 and relative
        // 9, current user 5 gets 9, and anyone else gets 5.
        val invisibleUid = if (event.operatorUid == AuthHelper.getUid()) event.relativeUid
        else event.operatorUid
        var pos = -1
        // Each row is scanned and the last match is kept, so only one row is refreshed.
        for (index in 0 until sessionAdapter.itemCount) {
            (sessionAdapter.getData(index) as? SessionWithUsers)?.run {
                if (this.user.uid == invisibleUid) {
                    pos = index
                }
            }
        }

        if (pos != -1) {
            KLog.info(TAG, "onOnlineInvisibleEvent $pos changed.")
            sessionAdapter.notifyItemChanged(pos)
        }
    }

    // set when Hummer was not open yet, so loading runs once it opens
    private var loadPending = false
    override fun onDestroyView() {
        super.onDestroyView()
    }
    @MessageBinding
    fun onIMOpenEvent(event: IMOpenStatusEvent) {
        KLog.info(TAG, "onIMOpenEvent $event")
        // On close, the list is cleared and the fragment is marked inactive so that loadData
        // fetches again later. On open, loading runs only if onResume deferred it.
        if (!event.isOpen) {
            sessionAdapter.submitList(lifecycleScope, ArrayList())
            setActive(false)
        } else
            if (loadPending) {
                KLog.info(TAG, "loadData after Hummer Open")
                loadPending = false
                loadData()
            }
    }

    companion object {
        private const val TAG = "IntimateSessionFragment"
    }
}
