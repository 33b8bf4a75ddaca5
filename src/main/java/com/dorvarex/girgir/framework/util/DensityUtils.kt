package com.dorvarex.girgir.framework.util

/**
 * dp and screen-ratio sizes in pixels.
 */
object DensityUtils {
    fun dp(value: Int): Int = dpToPx(value)

    fun dp2px(value: Int): Int = dpToPx(value)

    fun dpToPx(value: Int): Int = ScreenHelper.dpToPx(value)

    fun dpToPx(value: Float): Int = ScreenHelper.dp2px(value)

    fun getScreenWidth(): Int = ScreenHelper.getScreenWidth()

    /** A fraction of the screen width in pixels. */
    fun ratioToPx(ratio: Float): Int = (getScreenWidth() * ratio).toInt()
}
