/*
 * Flies a Glide-loaded image across a root ViewGroup, then wobbles and shrinks it away. Both entry
 * points add a square ImageView to rootView and load the url into it. Movement starts only once
 * Glide reports the image ready, and a failed load removes the view at once. The flight follows a
 * quadratic Bezier curve computed by BezierPointEvaluator. When that animator ends, it hands the
 * view to playRotateShrink, which parks the view at the target point, rotates and shrinks it, and
 * finally removes it from rootView.
 */
package com.dorvarex.girgir.framework.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dorvarex.girgir.framework.glide.GlideUtils
import tv.athena.util.common.ScreenUtils
import tv.athena.util.common.SizeUtils

object FlyAnimationUtil {
    /**
     * Looks up the target view by tag in rootView. If no view carries the tag, or url is null or
     * empty, nothing is added. Otherwise the image is laid out at the screen centre through its
     * margins and ends over the tagged view.
     */
    fun flyImageFromTag(rootView: ViewGroup, emojiIndex: Long?, url: String?, fromCenter: Boolean) {
        var sendView: View? = rootView.findViewWithTag(emojiIndex)
        if (sendView != null && !url.isNullOrEmpty()) {
            val location = IntArray(2)
            val width = SizeUtils.dp2px(48f)
            sendView.getLocationInWindow(location)
            // Centres the 48dp square on the tagged view. At 2x density the width is 96px, so a
            // view at window position (100,200) that is 144px wide gives (124,224). The vertical
            // offset is also taken from the view's width.
            val startPosition = Point(location[0] + (sendView.width - width) / 2, location[1] + (sendView.width - width) / 2)
            val animView = ImageView(sendView.context)
            animView.scaleType = ImageView.ScaleType.MATRIX
            val params = ViewGroup.MarginLayoutParams(width, width)
            // This places the view at screen centre at first; the animation later moves it by
            // setting x and y, which overrides this layout position.
            params.leftMargin = (ScreenUtils.getScreenWidth() - width) / 2
            params.topMargin = (ScreenUtils.getScreenHeight() - width) / 2
            rootView.addView(animView, params)
            GlideUtils.loadImage(animView, url!!, object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    // Removing the view here leaves no empty ImageView behind. Returning false
                    // leaves the failure to Glide's normal handling.
                    rootView.removeView(animView)
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // When GlideUtils judges the view unusable, no animation runs and the view
                    // stays attached.
                    if (!GlideUtils.isViewInvalid(animView)) {
                        if (fromCenter) {
                            val midPoint = Point(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight() / 2)
                            // The control point sits halfway between the centre and the target
                            // horizontally, and one image width above the centre, so the path bows
                            // upward. For example, centre (540,1170) and start (124,224) with
                            // width 96 give a control point of (332,1074).
                            val control = Point((midPoint.x + startPosition.x) / 2, midPoint.y - width)
                            val bezierAnim = ValueAnimator.ofObject(BezierPointEvaluator(control), midPoint, startPosition)
                            bezierAnim.duration = 500
                            bezierAnim.start()
                            // Each frame copies the evaluated point into x and y, which set the
                            // view's top-left corner within its parent.
                            bezierAnim.addUpdateListener {
                                val point = it.animatedValue as Point
                                animView.x = point.x.toFloat()
                                animView.y = point.y.toFloat()
                            }
                            bezierAnim.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    // The wobble-and-shrink runs only after the curve finishes,
                                    // and it removes the view when done.
                                    playRotateShrink(rootView, animView, startPosition)
                                }
                            })
                        } else {
                            // Without fromCenter the image skips the flight and plays only the
                            // wobble-and-shrink over the tagged view.
                            playRotateShrink(rootView, animView, startPosition)
                        }
                    }
                    return false
                }
            })
        }
    }

    /**
     * Flies the image from startView to endView. The 66dp square is first laid out directly over
     * endView, so it shows there until the load completes.
     */
    fun flyImageBetweenViews(rootView: ViewGroup, startView: View, endView: View, url: String?) {
        if (!url.isNullOrEmpty()) {
            val location = IntArray(2)
            val width = SizeUtils.dp2px(66f)
            endView.getLocationInWindow(location)
            val endPosition = Point(location[0] + (endView.width - width) / 2, location[1] + (endView.width - width) / 2)
            val animView = ImageView(endView.context)
            animView.scaleType = ImageView.ScaleType.MATRIX
            val params = ViewGroup.MarginLayoutParams(width, width)
            params.leftMargin = endPosition.x
            params.topMargin = endPosition.y
            rootView.addView(animView, params)
            GlideUtils.loadImage(animView, url!!, object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    rootView.removeView(animView)
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    if (!GlideUtils.isViewInvalid(animView)) {
                        val location = IntArray(2)
                        val width = SizeUtils.dp2px(66f)
                        startView.getLocationInWindow(location)
                        // The start point uses startView's window location but endView's width for
                        // the centring offset.
                        val startPosition = Point(location[0] + (endView.width - width) / 2, location[1] + (endView.width - width) / 2)
                        // The control point is halfway across and one image width above the start,
                        // so the arc rises from startView before coming down onto endView.
                        val control = Point((startPosition.x + endPosition.x) / 2, startPosition.y - width)
                        val bezierAnim = ValueAnimator.ofObject(BezierPointEvaluator(control), startPosition, endPosition)
                        bezierAnim.duration = 500
                        bezierAnim.start()
                        bezierAnim.addUpdateListener {
                            val point = it.animatedValue as Point
                            animView.x = point.x.toFloat()
                            animView.y = point.y.toFloat()
                        }
                        bezierAnim.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                playRotateShrink(rootView, animView, endPosition)
                            }
                        })
                    } else {
                        // If the view is judged invalid, the wobble-and-shrink still runs at
                        // endPosition, and its end listener detaches the view.
                        playRotateShrink(rootView, animView, endPosition)
                    }
                    return false
                }
            })
        }
    }

    /**
     * The rotation plays its 12, -12, 0 degree swing twice (400ms each, 800ms in all). Only then
     * do both scales fall from 1 to 0.2 together over 300ms, about 1.1s overall, after which
     * animView is removed from rootView.
     */
    fun playRotateShrink(rootView: ViewGroup, animView: View, endPosition: Point) {
        val animatorSet = AnimatorSet()
        val rotate = ObjectAnimator.ofFloat(animView, "rotation", *floatArrayOf(12f, -12f, 0f))
        rotate.duration = 400
        rotate.repeatCount = 1
        val shrinkX = ObjectAnimator.ofFloat(animView, "scaleX", *floatArrayOf(1f, 0.2f))
        val shrinkY = ObjectAnimator.ofFloat(animView, "scaleY", *floatArrayOf(1f, 0.2f))
        shrinkX.duration = 300
        shrinkY.duration = 300
        animatorSet.play(shrinkX).with(shrinkY).after(rotate)
        // The interpolator set on the AnimatorSet is applied to each child animator.
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                rootView.removeView(animView)
            }

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // Snapping to endPosition at the start keeps the effect in place even when no
                // flight animation ran before it.
                animView.x = endPosition.x.toFloat()
                animView.y = endPosition.y.toFloat()
            }
        })
        animatorSet.start()
    }

    class BezierPointEvaluator(private val controllPoint: Point) : TypeEvaluator<Point> {
        override fun evaluate(fraction: Float, startValue: Point, endValue: Point): Point {
            // ValueAnimator calls this on each frame with a fraction from 0 to 1, between the two
            // Points passed to ofObject.
            return interpolate(fraction, startValue, endValue)
        }

        /**
         * Computes the quadratic Bezier B(t) = (1-t)^2 P0 + 2t(1-t) P1 + t^2 P2 per axis in float,
         * and toInt truncates the result toward zero. At t=0.5 the weights are 0.25, 0.5 and 0.25,
         * so start (0,100), control (50,0) and end (100,100) give (50,50). At t=0 it returns the
         * start and at t=1 the end.
         */
        fun interpolate(t: Float, startValue: Point, endValue: Point): Point {
            var x: Float
            var y: Float
            val a = (1 - t) * (1 - t)
            val b = 2 * t * (1 - t)
            val c = t * t
            x = a * startValue.x
            x += b * controllPoint.x
            x += c * endValue.x
            y = a * startValue.y
            y += b * controllPoint.y
            y += c * endValue.y
            return Point(x.toInt(), y.toInt())
        }
    }
}
