/*
 * Declares the one-to-one audio and video chat service: starting a call to a user, cost and
 * invitation lookups, minimizing and restoring the call screen, and refusing or closing links.
 * Call state is read and written through ChatLiveStatus. Registered StatusListener objects receive
 * both status transitions, as old and new values, and individual ChatLiveEvent notifications.
 * Face-detection results go to lambda callbacks that callers add and remove.
 */
package com.dorvarex.girgir.blinddate

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

interface IVideoChatService {
    /**
     * Receives the number of seconds that have passed since the live call started.
     */
    interface StartLiveTimeListener {
        fun onTick(passSeconds: Int)
    }

    fun init()

    /**
     * By default this starts an audio call with the invite coming from IM and playType 0. playType
     * is nullable, so callers may pass null.
     */
    fun start1v1WithUid(context: Context, targetUid: Long, from: VideoChatFrom = VideoChatFrom.INVITE_FROM_IM, type: ChatType = ChatType.AUDIO, playType: Int? = 0)

    /**
     * The cost comes back through the nullable callback instead of as a return value.
     */
    fun getVideoChatCost(uid: Long, callback: ((LpfExtbzPayphone.CostStandard) -> Unit)?)

    fun getInviteInfo(): LpfLiveinterconnect.InviteLiveInterconnectUnicast?

    fun clearInviteInfo()

    fun handlerVideoChatPush(params: String?, context: Context)

    fun isIn1v1Function(): Boolean

    fun is1v1Minimized(): Boolean

    fun isVideoChatActAlive(): Boolean

    fun getEmptyRoomSid(liveBzType: Int, interconnectBzType: Int, callback: IDataCallback<Long>?)

    /**
     * Returns observable LiveData for the other user's camera state, or null.
     */
    fun isTargetUserCameraOpen(): MutableLiveData<Boolean>?

    fun eventChanged(event: ChatLiveEvent)

    fun getChatTypeFromBzType(businessType: Int): ChatType

    /**1v1通话类型，视频类型，语音类型**/
    fun getCostType(): Int

    fun restoreVideoChatAct()

    fun markRoomFrom(isMinimize: Boolean)

    fun close1v1Link()

    fun refuseInvite(inviteUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int)

    fun cancelInviteeTimer()

    fun showVCEndDialog(sid: Long, liveBzType: Int)

    fun getChatLivingStatus(): ChatLiveStatus

    fun setChatLivingStatus(status: ChatLiveStatus)

    fun getChatParam(): ChatParams

    fun addLivingStatusListener(listener: StatusListener)

    fun removeLivingStatusListener(listener: StatusListener)

    fun addFaceDetectCallback(callback: (hasFace: Boolean) -> Unit)

    fun removeFaceDetectCallback(callback: (hasFace: Boolean) -> Unit)

    fun hasDetectFaceMaskFemaleFace(): Boolean

    fun toVideoChatActivity(context: Context, params: ChatParams)

    /**
     * Gets both the previous and new status on each transition, and each chat event.
     */
    interface StatusListener {
        fun statusChanged(old: ChatLiveStatus, newStatus: ChatLiveStatus)

        fun eventChanged(event: ChatLiveEvent)
    }

    companion object
}
