// Stand-in for the SVGAPlayer animation SDK (com.opensource.svgaplayer): an ImageView that "plays" an SVGADrawable
// by stepping its frames with a ValueAnimator and reports steps, repeats and the finish to its callback.
package com.opensource.svgaplayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView

open class SVGAImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /** Number of plays; 0 loops until stopped. */
    var loops = 0
    var callback: SVGACallback? = null

    private var animating = false
    private var animator: ValueAnimator? = null

    fun isAnimating(): Boolean = animating

    fun setVideoItem(videoItem: SVGAVideoEntity?) {
        setImageDrawable(videoItem?.let { SVGADrawable(it) })
    }

    fun startAnimation() {
        stopAnimation(false)
        val drawable = drawable as? SVGADrawable ?: return
        drawable.cleared = false
        val frames = drawable.videoItem.frames.coerceAtLeast(1)
        val fps = drawable.videoItem.FPS.coerceAtLeast(1)
        val anim = ValueAnimator.ofInt(0, frames - 1)
        anim.interpolator = LinearInterpolator()
        anim.duration = frames * 1000L / fps
        anim.repeatCount = if (loops <= 0) ValueAnimator.INFINITE else loops - 1
        anim.addUpdateListener {
            val frame = it.animatedValue as Int
            drawable.currentFrame = frame
            callback?.onStep(frame, (frame + 1).toDouble() / frames)
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: Animator) {
                callback?.onRepeat()
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                callback?.onFinished()
            }
        })
        animator = anim
        animating = true
        anim.start()
    }

    fun stopAnimation() {
        stopAnimation(true)
    }

    /** Stops on the current frame, which stays shown. */
    fun pauseAnimation() {
        stopAnimation(false)
    }

    /** Stops without reporting a finish; [clear] blanks the drawable. */
    fun stopAnimation(clear: Boolean) {
        animator?.let {
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.cancel()
        }
        animator = null
        animating = false
        (drawable as? SVGADrawable)?.let {
            it.cleared = clear
            it.invalidateSelf()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation(true)
    }
}
