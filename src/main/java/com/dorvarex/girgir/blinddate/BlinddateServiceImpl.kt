package com.dorvarex.girgir.blinddate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.dorvarex.girgir.BlinddateActivity
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ServiceExt
import java.lang.ref.WeakReference
import tv.athena.klog.api.KLog

/**
 * The date/party room module: entering a room opens BlinddateActivity on it, and the module knows whether the
 * user is in a room until it is quit (logout, a 1v1 call taking over, a punish notice) or its page closes.
 */
class BlinddateServiceImpl : ServiceExt(), IBlinddate {

    private var inRoom = false
    private var roomPage: WeakReference<Activity>? = null

    override var roomSid = 0L
        private set

    /** Rooms are entered by sid only; none carries a title here. */
    override val roomTitle: String? = null

    /** Date rooms are video rooms. */
    override fun curRoomLiveMode(): Int = 0

    init {
        (AppContextHolder.getAppContext() as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun fetchRoomEmotions() {
        // The rooms' emotion panel is not part of this build; there is nothing to prefetch.
        KLog.i(TAG, "fetchRoomEmotions: no room emotions")
    }

    override fun enterDateRoom(context: Context, from: String, sid: Long, ownerUid: Long?, password: String?, extra: String?, fromOutside: Boolean) {
        KLog.i(TAG, "enterDateRoom from: $from, sid: $sid, owner: $ownerUid")
        inRoom = true
        roomSid = sid
        BlinddateActivity.start(context, from, sid, null, null, null, null, null)
    }

    override fun quitRoom() {
        KLog.i(TAG, "quitRoom inRoom: $inRoom")
        inRoom = false
        roomSid = 0L
        roomPage?.get()?.finish()
    }

    override fun onUserLogout() = quitRoom()

    override fun exitBlinddate() = quitRoom()

    override fun hasJoinRoom(): Boolean = inRoom

    /** No entry opens a room on its free-chat page. */
    override fun isInFreeChatRoom(): Boolean = false

    override fun setIsInBlinddateRoom(isIn: Boolean, from: Int) {
        KLog.i(TAG, "setIsInBlinddateRoom $isIn from: $from")
        inRoom = isIn
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        if (activity is BlinddateActivity) roomPage = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity != null && roomPage?.get() === activity) {
            roomPage = null
            inRoom = false
            roomSid = 0L
        }
    }

    companion object {
        private const val TAG = "BlinddateServiceImpl"
    }
}
