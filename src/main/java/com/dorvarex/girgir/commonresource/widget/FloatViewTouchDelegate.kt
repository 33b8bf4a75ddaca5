/*
 * Lets a floating window view be dragged, tapped or snapped to a screen edge by handling raw touch
 * events itself. ACTION_DOWN records the finger's raw screen position and the window's starting x
 * and y. Each ACTION_MOVE adds the finger's total offset from that down point to the start
 * position, clamps it in clampCoordinates and pushes it to the view through
 * IFloatWindowView.updateViewLayout. On ACTION_UP or ACTION_CANCEL a short movement becomes
 * performClick and a longer one starts attemptStickSideAnimation. screenSize, screenBounds,
 * touchSlop and controlledView are shared by all of these steps and must hold values before the
 * first event arrives.
 */
package com.dorvarex.girgir.commonresource.widget

import android.animation.ValueAnimator
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.animation.AccelerateInterpolator
import kotlin.math.abs
import tv.athena.klog.api.KLog

/**
 * Touch delegate for Float View.
 */
open class FloatViewTouchDelegate protected constructor() : TouchDelegate(null, null) {

    companion object {
        private val TAG = "FloatViewTouchDelegate"
    }

    /**
     * Raw screen coordinates are used so the offsets stay valid while the window itself moves
     * under the finger.
     */
    private var touchDownX: Float = 0.toFloat()  // x when ACTION_DOWN
    private var touchDownY: Float = 0.toFloat()  // y when ACTION_DOWN
    /**
     * Captured once per gesture, so every move is start position plus total finger offset and
     * small per-event errors do not add up.
     */
    private var startWindowX: Int = 0  // initial window coordinate of controlled view when ACTION_DOWN
    private var startWindowY: Int = 0
    /**
     * These are lateinit, so reading screenSize or screenBounds before they are assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screenSize: Point
    private lateinit var screenBounds: Rect
    /**
     * Pixels the finger may travel from the down point and still count as a tap; with the default
     * 0 no gesture is a tap, because abs(...) < 0 is never true.
     */
    private var touchSlop: Int = 0
    /**
     * Cast to IFloatWindowView without a check in the handlers, so a null value or a view of
     * another type makes those casts throw.
     */
    private var controlledView: View? = null

    /**
     * Returns true for every action, so the gesture's later events keep coming to this delegate.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                with(event) {
                    touchDownX = rawX
                    touchDownY = rawY
                }

                // A null window param falls back to 0 for the start position.
                with((controlledView as IFloatWindowView).getWindowParam()) {
                    startWindowX = this?.x ?: 0
                }

                with(controlledView as IFloatWindowView) {
                    startWindowY = getWindowParam()?.y ?: 0
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Example: with touchSlop 8, lifting 3 px right and 2 px up gives dx 3 and dy -2,
                // both under 8, so it is a click; CANCEL takes the same path.
                val dx = event.rawX - touchDownX
                val dy = event.rawY - touchDownY

                //if is a valid click event
                if (abs(dx) < touchSlop && abs(dy) < touchSlop) {
                    controlledView?.performClick()
                } else {
                    // stick side of view
                    attemptStickSideAnimation()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                with(event) {
                    val dx = rawX - touchDownX
                    val dy = rawY - touchDownY

                    // ignore moves within the touch slop
                    if (dx == 0f && dy == 0f || abs(dx) < touchSlop && abs(dy) < touchSlop) {
                        return true
                    }

                    // The result is [x, y] in window coordinates, or [0, 0] when controlledView is
                    // null.
                    with(clampCoordinates(dx, dy)) {
                        (controlledView as IFloatWindowView).updateViewLayout(this[0], this[1])
                    }
                }
            }
        }

        return true
    }

    /**
     * Keeps the window's top-left corner inside screenBounds, using the view's current laid-out
     * width and height.
     */
    private fun clampCoordinates(dx: Float, dy: Float): FloatArray {
        val newX = startWindowX + dx
        val newY = startWindowY + dy

        with(controlledView) {
            if (this == null) {
                KLog.i(TAG, "cal coordinate with null controlled view.")
                return floatArrayOf(0.0f, 0.0f)
            }

            val viewWidth = this.right - this.left
            val  viewHeight = this.bottom - this.top

            // Example: screenBounds left 0 and right 1080, view width 200. newX -30 takes the
            // first branch and gives max(0, -30) = 0; newX 950 takes the second and gives min(880,
            // 1150) = 880; newX 400 passes through unchanged.
            val outX = if (newX <= screenBounds.left) {
                (screenBounds.left * 1.0f).coerceAtLeast(newX - screenBounds.left)
            } else if (newX >= (screenBounds.right - viewWidth)) {
                (screenBounds.right - viewWidth).toFloat().coerceAtMost(newX + viewWidth)
            } else {
               newX
            }

            val outY = if (newY <= screenBounds.top) {
                (screenBounds.top * 1.0f).coerceAtLeast(newY - screenBounds.top)
            } else if (newY >= (screenBounds.bottom - viewHeight)) {
                (screenBounds.bottom - viewHeight).toFloat().coerceAtMost(newY + viewHeight)
            } else {
                newY
            }

            return floatArrayOf(outX, outY)
        }
    }

    /**
     * 松手以后自动停靠屏幕的左右两侧
     */
    private fun attemptStickSideAnimation() {
        val windowParam = (controlledView as IFloatWindowView).getWindowParam()

        windowParam?.let {
            val windowWidth = it.width
            val windowX = it.x
            // Example: width 200 at x 500 gives centerX 600; with screenSize.x 1080 the threshold
            // is 540, so the window slides to screenBounds.right - 200.
            val centerX = windowX + windowWidth / 2
            val windowY = it.y

            // Only x is animated; y stays at the window's current value for the whole slide.
            val yM = windowY * 1.0f

            // Snaps to the right edge only when the window center is past half of screenSize.x;
            // otherwise it snaps to the left edge.
            if (centerX > screenSize.x / 2) {
                val maxX = screenBounds.right - windowWidth
                KLog.i(TAG, "scrollX = $maxX, view x = ${it.x}")
                // Runs from the current x to the edge over 150 ms on an accelerating curve,
                // calling updateViewLayout on each frame.
                ValueAnimator.ofFloat(windowX * 1.0f, maxX * 1.0f).apply {
                    duration = 150
                    interpolator = AccelerateInterpolator()
                    addUpdateListener {
                        val valueX = it.animatedValue as Float
                        KLog.i(TAG, "delta X = " + valueX)
                        with((controlledView as IFloatWindowView)) {
                            updateViewLayout(valueX, yM)
                        }
                    }
                }.start()
            } else {
                val minX = screenBounds.left
                KLog.i(TAG, "scrollX = $minX, view x = ${it.x}")
                ValueAnimator.ofFloat(windowX * 1.0f, minX * 1.0f).apply {
                    duration = 150
                    interpolator = AccelerateInterpolator()
                    addUpdateListener {
                        val valueX = it.animatedValue as Float
                        KLog.i(TAG, "delta X = " + valueX)
                        with((controlledView as IFloatWindowView)) {
                            updateViewLayout(valueX, yM)
                        }
                    }
                }.start()
            }
        } ?: run {
            // Without a window param nothing snaps and the window stays where the drag left it.
            KLog.i(TAG, "attemptStickSideAnimation with null windowParam, ignored")
        }
    }



}
