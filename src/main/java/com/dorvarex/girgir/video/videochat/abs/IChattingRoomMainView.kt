/*
 * Defines what a chatting-room main view exposes to its collaborators. It provides its fragment,
 * view lifecycle owner and coroutine scope, the target user LiveData, chat params, the room sid
 * and the pending invite. It also gives typed access to the video chat, broadcast, link and room
 * API services, all of which may be null. The remaining methods are view actions: minimizing,
 * finishing, closing the link, showing the game list and reporting the room.
 */
package com.dorvarex.girgir.video.videochat.abs

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.blinddate.ChatParams
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.videochat.i.IVideoChat
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

import tv.athena.live.api.broadcast.IBroadcastComponentApi

/**
 * 房间主界面接口
 */
interface IChattingRoomMainView {
    fun getFragment(): Fragment

    fun getLifeCycleScope(): LifecycleCoroutineScope

    fun getLifecycleOwnerForView(): LifecycleOwner

    /**
     * Nullable, so an implementation may have no target user data to offer.
     */
    fun getTargetUserData(): MutableLiveData<GirgirUser.UserInfo>?

    fun getChatParams(): ChatParams

    fun videoChatApi():IVideoChat?

    /**
     * 房间的sid
     */
    fun sid():Long

    fun getInviteLiveinterconnectUnicast():LpfLiveinterconnect.InviteLiveInterconnectUnicast?

    fun broadcastApi():IBroadcastComponentApi?
    /**
     * 收起界面
     */
    fun minimizeAction()

    /**
     * Writes the flag that getReStartValue in the pre-room view interface reads.
     */
    fun setReStartLive(value: Boolean)

    fun finish()

    fun linkApi():ILink?

    fun <T : IBaseApi> getRoomApiService(clazz: Class<T>): T?


    fun closeLink()
    /**
     * 聊天界面是否可见
     */
    fun isChattingViewVisible():Boolean

    fun addRoomInfoListener()

    /**显示游戏列表弹窗*/
    fun showGameListDialog()

    /**
     * 举报房间
     */
    fun reportClick(cancelFunction: ((Long?, Long?) -> Unit)?)
}
