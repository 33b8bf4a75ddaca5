/*
 * Runs a one-shot horizontal slide of the big dial overlay. startAni moves the whole view from a
 * negative offset to a centred position over 1.5 seconds, holds it there for 2 seconds, then
 * slides it to the screen width over 1 second. The view is the listener of both animators.
 * onAnimationStart and onAnimationEnd chain the steps and switch visibility, so the second
 * animator only starts after the first one ends, and the view is visible only while the sequence
 * runs.
 */
package com.dorvarex.girgir.video.videochat.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvarex.girgir.framework.util.DensityUtils
import com.jxenternet.honeylove.R
import tv.athena.klog.api.KLog

/**
 * 免费时间变现蒙层  大转盘动画
 */
class FaceMaskStartView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), Animator.AnimatorListener {
    companion object {
        private val TAG = "FaceMaskStartView"
    }

    val mRootView = LayoutInflater.from(context).inflate(R.layout.layout_face_mask_start_with_big_dial_view, this) as ViewGroup
    var animationLeftToMid: ObjectAnimator
    var animationMidToRight: ObjectAnimator

    init {
        val screenWidth = DensityUtils.getScreenWidth()
        // This is half of 190dp in pixels. On a 1080px-wide screen at 3x density it is 285, so the
        // first slide runs from -285 to 540 - 285 = 255.
        val dialWidth = DensityUtils.dpToPx(190) * 0.5f
        val targetMid = screenWidth * 1.0f / 2 - dialWidth
        KLog.info(TAG, "targetMid = $targetMid, width = $dialWidth")
        animationLeftToMid = ObjectAnimator.ofFloat(this, "translationX", -dialWidth, targetMid)
        animationLeftToMid.duration = 1500L
        animationLeftToMid.addListener(this)

        animationMidToRight = ObjectAnimator.ofFloat(this, "translationX", targetMid, screenWidth * 1.0f)
        animationMidToRight.duration = 1000L
        animationMidToRight.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnimation()
    }

    fun startAni() {
        // Posting defers start() to the view's message queue instead of running it inside the
        // caller.
        post {
            animationLeftToMid.start()
        }
    }

    override fun onAnimationStart(animation: Animator?) {
        if (animation == animationLeftToMid) {
            visibility = View.VISIBLE
        }
    }

    override fun onAnimationRepeat(animation: Animator?) {


    }

    override fun onAnimationEnd(animation: Animator?) {
        if (animationLeftToMid == animation) {
            // The 2000 ms delay is the hold at the centre before the exit slide starts.
            postDelayed({
                animationMidToRight?.start()
            }, 2000L)
        } else if (animationMidToRight == animation) {
            // After the exit slide the view stays at the right edge but is hidden. INVISIBLE keeps
            // its layout space.
            visibility = View.INVISIBLE
        }
    }

    override fun onAnimationCancel(animation: Animator?) {


    }
}
