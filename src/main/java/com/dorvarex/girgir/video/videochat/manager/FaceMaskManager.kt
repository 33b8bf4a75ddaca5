package com.dorvarex.girgir.video.videochat.manager

import android.view.View
import android.widget.TextView
import com.dorvarex.girgir.video.videochat.abs.ChattingView
import com.jxenternet.honeylove.R
import tv.athena.klog.api.KLog

/**
 * The face-mask play of a video call (play type 1): while the call is billed as face mask (cost
 * type 2) the video is covered by the mask and a tip offers to recharge; other cost types uncover it.
 */
class FaceMaskManager {
    companion object {
        private const val TAG = "FaceMaskManager"
        const val COST_TYPE_FACE_MASK = 2
    }

    private var chattingView: ChattingView? = null
    private var enabled = true
    private var costType = 0
    private var costValue = 0

    fun attachTo(view: ChattingView) {
        chattingView = view
    }

    fun setEnabled(enable: Boolean) {
        KLog.i(TAG, "setEnabled $enable")
        enabled = enable
        if (!enable) {
            stopFaceMask()
        }
    }

    fun startFaceMask() {
        if (!enabled) {
            KLog.i(TAG, "startFaceMask disabled, ignored.")
            return
        }
        KLog.i(TAG, "startFaceMask")
        showMask(true)
    }

    fun stopFaceMask() {
        KLog.i(TAG, "stopFaceMask")
        showMask(false)
    }

    /** The cost of the call changed to [type], charging [value] for it. */
    fun updateCostType(value: Int, type: Int) {
        KLog.i(TAG, "updateCostType value = $value, type = $type")
        costValue = value
        costType = type
        chattingView?.findViewById<TextView>(R.id.video_live_tips)?.visibility =
            if (enabled && type == COST_TYPE_FACE_MASK) View.VISIBLE else View.GONE
    }

    /** Applies the cost type [type] of the call session [sessionId]: the mask stays on for the face-mask type only. */
    fun updateFaceMask(sessionId: Long, type: Int) {
        KLog.i(TAG, "updateFaceMask session = $sessionId, type = $type")
        costType = type
        if (type == COST_TYPE_FACE_MASK) startFaceMask() else stopFaceMask()
    }

    fun release() {
        stopFaceMask()
        chattingView = null
    }

    private fun showMask(show: Boolean) {
        val view = chattingView ?: return
        view.findViewById<View>(R.id.face_mask_cover)?.visibility = if (show) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.video_live_tips)?.visibility =
            if (show || (enabled && costType == COST_TYPE_FACE_MASK)) View.VISIBLE else View.GONE
    }
}
