/*
 * Builds the 1v1 video-match waiting screen in code, as a centred status text with a cancel
 * button. start launches it from any activity.
 */
package com.dorvarex.girgir.home.videomatch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.jxenternet.honeylove.R

/** The 1v1 video-match waiting screen; cancel leaves it. */
class VideoMatchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is made here instead of inflated: a vertical LinearLayout with its children
        // centred.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { setText(R.string.home_video_matching) })
            addView(Button(context).apply {
                setText(R.string.home_video_match_cancel)
                // Cancel only finishes this activity; the screen starts no work of its own that
                // would need stopping.
                setOnClickListener { finish() }
            })
        })
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VideoMatchActivity::class.java))
        }
    }
}
