/*
 * Declares the contract for a 1v1 voice or video chat service. It covers reading, refusing or
 * clearing the pending interconnect invite and closing the link. It also covers starting a call or
 * opening the chat screen, and querying the account balance and a user's call cost through
 * callbacks. Free-video-time state is exposed as a MutableLiveData that callers can observe.
 */
package com.duowan.voice.videochat.api

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.VideoChatFrom
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

interface IVideoChatService {
    fun init()

    /**
     * Nullable, so callers must handle having no pending invite.
     */
    fun getInviteInfo(): LpfLiveinterconnect.InviteLiveInterconnectUnicast?

    fun isVideo(): Boolean

    /**
     * Judges a given business type rather than the current chat.
     */
    fun isVideo(businessType: Int): Boolean

    fun getTargetUid(): Long

    fun shouldShowFaceMaskBackup(): Boolean

    /**
     * Setter overload that pairs with the no-argument getter above.
     */
    fun shouldShowFaceMaskBackup(should: Boolean)

    fun refuseInvite(
        inviteUserInfo: LpfLiveinterconnect.LiveInterconnectInfo,
        businessType: Int
    )

    fun close1v1Link()

    fun handlerVideoChatPush(paramsJson: String?, context: Context)

    /**
     * Returns a LiveData holder, so callers observe changes instead of polling.
     */
    fun hasFreeVideoTime(): MutableLiveData<Boolean>

    /**
     * > 取一下开关接口
     */
    fun fetchHasFreeVideoTime()

    fun cancelInviteeTimer()
    fun clearInviteInfo()
    // 取接口获取视频聊天对应业务的余额，然后调用 callback 回调结果。
    fun getOne2oneUserAccountBalance(callback: (GirgirLiveplay.QueryOne2oneUserAccountBalanceResp) -> Unit)

    //获取与该用户1v1通话的收费标准
    fun getVideoChatCost(uid: Long, callback: ((LpfExtbzPayphone.CostStandard) -> Unit)?)

    fun updateHasFreeVideoTime(free: Boolean)

    fun isIn1v1Function(): Boolean

    /**
     * The defaults (an audio chat from IM with playType 0) are declared once, on blinddate.IVideoChatService:
     * both interfaces are served by one VideoChatServiceImpl.
     */
    fun start1v1WithUid(
        context: Context,
        targetUid: Long,
        from: VideoChatFrom,
        type: ChatType,
        playType: Int?
    )

    //1v1是否已最小化
    fun is1v1Minimized(): Boolean
    fun isVideoChatActAlive(): Boolean

    fun showVCEndDialog(sid: Long, liveBzType: Int, targetUid: Long)

    fun toVideoChatActivity(
        context: Context,
        isCall: Boolean,
        targetUid: Long,
        sid: Long,
        isVideo: Boolean,
        playType: Int,
        from: VideoChatFrom
    )

    /**
     * An empty companion object still lets extension members be declared on
     * IVideoChatService.Companion.
     */
    companion object
}
