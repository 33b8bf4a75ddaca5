/*
 * Shows the remaining free call time as text and shows the elapsed share as a progress bar. The
 * layout is inflated into this view at construction, and init looks up the two child views and the
 * format string once, so updateData only writes to them on each tick.
 */
package com.dorvarex.girgir.video.videochat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.TimeUtils
import com.jxenternet.honeylove.R
import tv.athena.klog.api.KLog

/**
 * 免费时间变现蒙层 倒计时
 */
class FaceMaskProgressView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        private val TAG = "FaceMaskProgressView"
    }

    val mRootView: View = LayoutInflater.from(context).inflate(R.layout.layout_face_mask_progress_view, this)
    var mCountDownTv: TextView? = null
    var mCountDownProgress: ProgressBar? = null
    var freeTimeStr: String = ""

    init {
        mCountDownTv = mRootView.findViewById(R.id.face_mask_progress_count_down) as TextView?
        mCountDownProgress = mRootView.findViewById(R.id.face_mask_progress) as ProgressBar?
        freeTimeStr = ResourceUtils.getString(R.string.free_time)
    }

    fun updateData(curSecond: Int, totalSeconds: Int) {
        // The text shows remaining time, not elapsed time: curSecond 30 of totalSeconds 120
        // formats 90 seconds into the free time pattern.
        mCountDownTv?.text = String.format(freeTimeStr, TimeUtils.formatSeconds(totalSeconds - curSecond))

        // The same input gives 30 / 120 * 100 = 25. Because the arithmetic is in float, a
        // totalSeconds of 0 does not throw.
        val progress = 1.0f * curSecond / totalSeconds * 1.0f * 100
        KLog.info(TAG, "updateData curSecond = $curSecond, totalSeconds = $totalSeconds , progress = $progress.")
        mCountDownProgress?.progress = progress.toInt()
    }

}
