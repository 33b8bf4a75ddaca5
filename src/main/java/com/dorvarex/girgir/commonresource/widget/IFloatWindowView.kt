package com.dorvarex.girgir.commonresource.widget

import android.view.WindowManager

/** A view shown in its own window that FloatViewTouchDelegate can drag. */
interface IFloatWindowView {
    /** The layout params of the view's window, or null when it is not shown. */
    fun getWindowParam(): WindowManager.LayoutParams?

    /** Moves the window to the given screen position. */
    fun updateViewLayout(x: Float, y: Float)
}
