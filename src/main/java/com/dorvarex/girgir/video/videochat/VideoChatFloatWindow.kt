/*
 * Shows the minimized call as a float window over the float window manager's host activity, and
 * reacts when the call ends. show() inflates the window, fills in the current call time and
 * registers this object as a living-status listener. dismiss() removes the listener and the
 * window. Tapping restores the call page; the hang-up button closes the link, and the END status
 * that follows dismisses the window and clears the room mark.
 */
package com.dorvarex.girgir.video.videochat

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dorvarex.girgir.blinddate.ChatLiveEvent
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.IVideoChatService
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.commonresource.widget.FloatWindowView
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * The minimized 1v1 call: a float window over the float window manager's host page, showing the call time that
 * [VideoChatManager] writes into it every second. A tap restores the call page, its hang-up ends the call, and
 * when the call ends while minimized the window goes and the end dialog shows.
 */
object VideoChatFloatWindow : IVideoChatService.StatusListener {

    private const val TAG = "VideoChatFloatWindow"
    /**
     * Status changes are handled on the main looper before any view is touched.
     */
    private val main = Handler(Looper.getMainLooper())
    private val service get() = Axis.getService(IVideoChatService::class.java)

    fun show() {
        // With no live activity host, nothing is shown and no listener is registered.
        val host = FloatWindowManager.getInstance().context as? Activity ?: return
        if (host.isFinishing || host.isDestroyed) return
        KLog.i(TAG, "show on $host")
        val view = LayoutInflater.from(host).inflate(R.layout.video_chat_float_window, null) as FloatWindowView
        val time = view.findViewById<TextView>(R.id.tv_minimize_time)
        view.setTextView(time)
        // Fills in the last call time at once, so the window is not blank until the next tick.
        VideoChatManager.getInstance().timeTextLiveData.value?.takeIf { it.isNotEmpty() }?.let { time.text = it }
        view.setOnClickListener {
            dismiss()
            service?.restoreVideoChatAct()
        }
        view.findViewById<View>(R.id.tv_minimize_close).setOnClickListener { service?.close1v1Link() }
        FloatWindowManager.getInstance().showFloatWindow(view)
        service?.addLivingStatusListener(this)
    }

    private fun dismiss() {
        service?.removeLivingStatusListener(this)
        // Removes only the call's window (id cv_minimize), leaving any other float window in
        // place.
        if (FloatWindowManager.getInstance().getWindowView()?.id == R.id.cv_minimize) {
            FloatWindowManager.getInstance().removeFloatWindow()
        }
    }

    override fun statusChanged(old: ChatLiveStatus, newStatus: ChatLiveStatus) {
        if (newStatus != ChatLiveStatus.END) return
        main.post {
            KLog.i(TAG, "call ended while minimized, was $old")
            dismiss()
            service?.markRoomFrom(false)
            // The end dialog shows only for a call that was living; a call ended before that just
            // closes.
            if (old == ChatLiveStatus.LIVING) {
                val params = VideoChatManager.getInstance().chatParams
                service?.showVCEndDialog(params.sid, params.chatType.value)
            }
        }
    }

    override fun eventChanged(event: ChatLiveEvent) {}
}
