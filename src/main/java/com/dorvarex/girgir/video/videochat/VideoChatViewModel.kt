/*
 * Holds the state of a one-to-one video chat screen. That state is the cached room sid, the
 * pending invite unicast, and LiveData for the target user's info, the fragment to show, the
 * couples-privilege response and the finish signal. addApis registers room, revenue and Thunder
 * listener APIs for CHAT1v1 and asks for the current user's QC info. Results from the repository
 * and the user service are pushed into LiveData that the UI observes. finish2 stops the live,
 * leaves the room through VideoChatManager and then sets finishState to true.
 */
package com.dorvarex.girgir.video.videochat

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveRoomApi
import com.dorvarex.girgir.LiveSourceType
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenui.RevenueImpl
import com.dorvarex.girgir.thunderlistener.ThunderListenerApi
import com.dorvarex.girgir.video.videochat.i.IVideoChat
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.video.videochat.repository.VideoChatRepository
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import tv.athena.auth.api.AuthHelper

class VideoChatViewModel : BaseViewModel() {

    var liveStarted = false

    /**
     * Zero means the sid is not known yet. In that case getSid falls back to the platform's common
     * view model.
     */
    private var sid: Long = 0

    var inviteUnicast: LpfLiveinterconnect.InviteLiveInterconnectUnicast? = null

    val targetUserData: MutableLiveData<GirgirUser.UserInfo> = MutableLiveData()
    /**
     * Private, so callers can only write through setFragmentBundle and read through
     * observeFragmentBundle.
     */
    private val fragmentBundleLiveData: MutableLiveData<FragmentBundle> = MutableLiveData()
    val finishState: MutableLiveData<Boolean> = MutableLiveData()
    val couplesPrivilegeData: MutableLiveData<FindYouPrivilege.QueryUserCouplesPResp> = MutableLiveData()

    override fun getSid(): Long {
        // While the cached sid stays zero, every call retries the lookup. If any part of the
        // platform component chain is null, the result stays 0.
        if (sid == 0L) {
            sid = api<ILiveMidPlatform>(ILiveMidPlatform::class.java)?.componentManager?.commonViewModel?.sid ?: 0L
        }
        return sid
    }

    override fun setSid(sid: Long) {
        this.sid = sid
    }

    override fun addApis(owner: LifecycleOwner) {
        // Each addApi call is chained with a safe call, so a null baseManager skips every
        // registration.
        baseManager?.addApi(LiveRoomApi(owner, this, LiveSourceType.CHAT1v1))
            ?.addApi(RevenueImpl(owner, this, LiveSourceType.CHAT1v1))
            ?.addApi(ThunderListenerApi(owner, this))
        // Passes a null callback, so any QC info result is not handled here.
        tv.athena.core.axis.Axis.getService(IUserService::class.java)?.queryQcInfo(AuthHelper.getUid(), null)
    }

    fun observeFragmentBundle(owner: LifecycleOwner, observer: Observer<FragmentBundle>) {
        fragmentBundleLiveData.observe(owner, observer)
    }

    fun setFragmentBundle(tag: FragmentBundle) {
        // Assigning value is a LiveData setValue call, so it must run on the main thread.
        fragmentBundleLiveData.value = tag
    }

    @DontProguardClass
    data class FragmentBundle(val tag: String, val args: Bundle? = null)

    /**
     * Stops the live stream before leaving the room. Only after both steps does it tell observers
     * that the screen is finished.
     */
    fun finish2() {
        tv.athena.klog.api.KLog.i("VideoChatViewModel", "finish(), iVideoChat: ${ServiceHub.getInstance().getApi(IVideoChat::class.java)}")
        ServiceHub.getInstance().getApi(IVideoChat::class.java)?.stopLive()
        VideoChatManager.instance.leaveCurrentRoom()
        finishState.value = true
    }

    fun requestUserCouples(targetUid: Long): MutableLiveData<FindYouPrivilege.QueryUserCouplesPResp> {
        // Null responses are dropped, so couplesPrivilegeData keeps its previous value. The same
        // LiveData instance is returned on every call, so repeated requests reach the same
        // observers.
        VideoChatRepository.getUserCouplesPrivilege(targetUid) {
            it?.let {
                couplesPrivilegeData.value = it
            }
        }
        return couplesPrivilegeData
    }

    fun requestTargetUserInfo() {
        tv.athena.core.axis.Axis.getService(IUserService::class.java)?.getUserInfoWithTempCache(
                VideoChatManager.instance.chatParams.targetUid,
                object : IDataCallback<GirgirUser.UserInfo> {
                    override fun onDataLoaded(result: GirgirUser.UserInfo) {
                        result.run {
                            // Copies the avatar into the shared chat params before publishing, so
                            // readers of chatParams see it by the time observers fire.
                            VideoChatManager.instance.chatParams.targetUserHeadUrl = this.avatarUrl
                            targetUserData.value = this
                        }
                    }

                    // Failures are ignored, so targetUserData keeps whatever value it had.
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {}

                }, null, 2)
    }

    companion object

}
