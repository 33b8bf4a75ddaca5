/*
 * Builds the chat user-info view inside a container and keeps it in step with the link status and
 * the target user's data. getActivity gates every step: it yields an activity only while the
 * container has a context whose activity is neither finishing nor destroyed. initViews should run
 * before initData, because the observers registered there update the view through a nullable
 * reference and silently drop updates while it is unset. destroyView removes the target-user
 * observers and then releases the view and container.
 */
package com.duowan.voice.videochat.userinfo

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.link.LinkStatus
import com.duowan.voice.videochat.userinfo.view.ChatUserInfoView
import com.dorvarex.girgir.blinddate.IBlinddate
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * desc   : 信息组件 业务层
 */
class UserInfoComponent(containerView: ViewGroup?)
    : UserInfoDataSource(), IUserInfoComponent {

    private var chatUserInfoView: ChatUserInfoView? = null
    private var containerView: ViewGroup? = containerView

    private val tag = "InfoComponent"

    private var isLiving = false


    /**
     * Returns null when there is no container or context, or when the activity is finishing or
     * destroyed, so callers skip their work on a dying screen.
     */
    private fun getActivity(): FragmentActivity? {
        val view = containerView
        if (view != null && view.context != null) {
            val activity = view.context as FragmentActivity
            val activityRet: FragmentActivity? = if (activity.isFinishing || activity.isDestroyed) {
                null
            } else {
                activity
            }
            if (null != activityRet) {
                return activityRet
            }
        }
        return null
    }

    /**
     * Only replaces the reference. A view already added stays in the old container.
     */
    override fun changeContainerViewGroup(viewGroup: ViewGroup?) {
        containerView = viewGroup
    }

    override fun initViews() {
        val activityRet = getActivity()
        if (activityRet != null) {
            chatUserInfoView = ChatUserInfoView(activityRet,null,0,isCall, chatType)
            containerView?.addView(chatUserInfoView)
        }
    }

    override fun initData() {
        //开聊状态变更
        val activityRet = getActivity()
        if (activityRet != null) {
            // The observer is bound to the activity's lifecycle, so LiveData stops delivering once
            // that activity is destroyed.
            DataSourceManager.getDataSource(ILinkDS::class.java)?.linkStatusLiveData?.observe(activityRet, Observer {
                when (it) {
                    LinkStatus.PRE -> {
                        chatUserInfoView?.showPreInfoView()
                    }

                    LinkStatus.LIVING -> {
                        chatUserInfoView?.hidePreInfoView()
                        isLiving = true
                    }

                    LinkStatus.END -> {
                        chatUserInfoView?.hidePreInfoView()
                        onChatEnded()
                    }

                    else -> {
                    }
                }
            })
            // Null user values are ignored, so the view keeps its last target data.
            targetUserLiveData?.observe(activityRet, Observer {
                it?.let {
                    chatUserInfoView?.setTargetUserData(it)
                }
            })
        }
    }
    private fun onChatEnded(){
        Axis.getService(IBlinddate::class.java)?.setIsInBlinddateRoom(false, 5)
        chatUserInfoView?.showChatInfoEndView()
    }


    override fun destroyView() {
        val activity = getActivity()
        activity?.let {
            KLog.i(tag, "destroyView $it")
            targetUserLiveData.removeObservers(it)
        }
        chatUserInfoView = null
        containerView = null
    }
}
