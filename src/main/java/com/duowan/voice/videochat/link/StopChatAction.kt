/*
 * Tears down a video chat link when called as a plain function. It may first close the chat
 * screen. A second call is skipped while isLeavingRoom is set; otherwise it removes the remote
 * video, releases the mic, marks the link END and leaves the room. Leaving the room runs on an IO
 * coroutine, which stops the live broadcast and may wait for the call to end. It then switches
 * back to Main to leave the room, disconnect and clear link state. All shared state lives in the
 * given LinkDataSource.
 */
package com.duowan.voice.videochat.link

import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.blinddate.MinimizeRoomEvent
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

class StopChatAction(
    private val linkDataSource: LinkDataSource,
    private val finishChatActivity: Boolean?
) : () -> Unit {
    override fun invoke() {
        if (finishChatActivity.isTrue()) {
            // The observer check is read before posting true, so that when no screen is listening,
            // the activity is found and finished directly instead.
            val hasObserver = linkDataSource.finishChatLiveData().hasActiveObservers()
            KLog.info("LinkDataSource", "stopChat hasObserver $hasObserver")
            linkDataSource.finishChatLiveData().value = true
            if (!hasObserver) {
                linkDataSource.findVideoChatActivity()?.let {
                    KLog.info(
                        "LinkDataSource",
                        "found VideoChatActivity $it"
                    )
                    it.finish()
                }
            }
        }

        // Screen closing above still runs on a repeat call; only the teardown below is skipped
        // while a leave is already in progress.
        if (linkDataSource.isLeavingRoom) {
            KLog.info("LinkDataSource", "leaveCurrentRoom isInLeavingRoom or already leaved return")
            return
        }

        // Set before any other work so later calls return early; in this code it is cleared again
        // only when stopLive throws.
        linkDataSource.isLeavingRoom = true

        linkDataSource.beginStopChat()

        KLog.info("LinkDataSource", "stopChat removeVideo sid:${linkDataSource.sid()} targetUid:${linkDataSource.targetUid()}")
        linkDataSource.videoAreaApi()?.removeVideo(
            linkDataSource.sid().toString(), linkDataSource.targetUid().toString()
        )
        Sly.postMessage(MinimizeRoomEvent(isMinimize = false))
        linkDataSource.linkMicApi()?.let { linkMicApi ->
            val bzType = linkDataSource.watchApi()?.getLiveRoomInfo()?.liveBzType ?: 1
            linkMicApi.takeMic(
                AuthHelper.getUid().toString(),
                false,
                bzType,
                3,
                null
            )
            linkMicApi.closeLiveInterconnectReq(AuthHelper.getUid(), bzType, StopChatCloseCallback(this))
        }
        KLog.info(
            "LinkDataSource",
            "status before:${linkDataSource.linkStatusLiveData().value} ${linkDataSource.isConnected}"
        )
        // Only writes END when the value differs, avoiding a redundant LiveData dispatch to
        // observers.
        if (linkDataSource.linkStatusLiveData().value != LinkStatus.END) {
            linkDataSource.linkStatusLiveData().value = LinkStatus.END
        }

        GlobalScope.launch(Dispatchers.IO) {
            // 异步 leaveRoom
            KLog.info("LinkDataSource", "leaveCurrentRoom in launch")
            CrashGuard.runSafely(
                { linkDataSource.broadcastApi()?.stopLive() },
                {
                    KLog.error("LinkDataSource", "stopLive exception")
                    linkDataSource.isLeavingRoom = false
                    it.printStackTrace()
                }
            )

            if(linkDataSource.linkStatusLiveData().value == LinkStatus.END) {
                // The wait happens only when the status is still END and the user service reports
                // a male user; if the service is absent, the wait is skipped.
                if(Axis.getService(IUserService::class.java)?.currentIsMale().isTrue()){
                    CallEndWaiter.waitForCallEnd()
                }
            }

            withContext(Dispatchers.Main){
                // A zero uid or logged-out state leaves the room with the anonymous uid instead.
                if (AuthHelper.getUid() != 0L && AuthHelper.isLogin()) {
                    linkDataSource.liveRoomManager()
                        ?.leaveRoom(AuthHelper.getUid(), linkDataSource.sid())
                } else {
                    linkDataSource.liveRoomManager()
                        ?.leaveRoom(AuthHelper.getAnonymousUid(), linkDataSource.sid())
                }
                KLog.info(
                    "LinkDataSource",
                    "leaveCurrentRoom getLiveDataResp isConnected: ${linkDataSource.isConnected}"
                )
                if (linkDataSource.isConnected) {
                    linkDataSource.disconnectLinkMic()
                }
                KLog.info("LinkDataSource", "leaveCurrentRoom leaveRoom complete")
                // Re-checked after disconnectLinkMic, so link state is cleared only once the
                // connected flag is false.
                if (!linkDataSource.isConnected) {
                    linkDataSource.clearLinkState()
                }
                // 清除上次邀请的房间信息
                Axis.getService(IVideoChatService::class.java)?.clearInviteInfo()
            }
        }
    }
}
