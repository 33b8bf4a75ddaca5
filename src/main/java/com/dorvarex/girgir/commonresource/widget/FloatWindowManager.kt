package com.dorvarex.girgir.commonresource.widget

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/**
 * Shows one floating view above the host activity (set by [init]) in its own window.
 */
class FloatWindowManager private constructor() {

    companion object {
        @JvmField
        val instance = FloatWindowManager()

        @JvmStatic
        fun getInstance(): FloatWindowManager = instance
    }

    /** The host activity given to [init]. */
    var context: Context? = null
        private set
    private var windowView: View? = null

    fun init(activity: Activity) {
        context = activity
    }

    fun getWindowView(): View? = windowView

    /** Replaces the shown float view with [view], placed at the top end of the host's screen. */
    fun showFloatWindow(view: View?) {
        removeFloatWindow()
        val activity = context as? Activity ?: return
        view ?: return
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            x = (activity.resources.displayMetrics.widthPixels - view.measuredWidth).coerceAtLeast(0)
            y = (100 * activity.resources.displayMetrics.density).toInt()
        }
        (view as? FloatWindowView)?.windowParams = params
        activity.windowManager.addView(view, params)
        windowView = view
    }

    fun removeFloatWindow() {
        val view = windowView ?: return
        windowView = null
        (view as? FloatWindowView)?.windowParams = null
        if (view.isAttachedToWindow) (context as? Activity)?.windowManager?.removeViewImmediate(view)
    }

    fun hide() {
        windowView?.visibility = View.GONE
    }

    fun show() {
        windowView?.visibility = View.VISIBLE
    }
}
