/*
 * setClickAction installs a listener that runs the action only when at least CLICK_INTERVAL ms
 * have passed since the last accepted tap. The other methods are aliases of it.
 */
package com.dorvarex.girgir.framework.widget

import android.os.SystemClock
import android.view.View

/**
 * Click handling that ignores repeated taps: a view's action runs at most once per
 * CLICK_INTERVAL milliseconds.
 */
object ClickHelper {
    const val CLICK_INTERVAL = 500L

    fun setClickAction(view: View?, action: () -> Unit) {
        view ?: return
        // Captured by each listener, so every call gets its own timer. A second call on the same
        // view starts counting afresh.
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // For example, with taps at 1000, 1300 and 1600 ms, the 1300 tap is dropped (300 <
            // 500) and the 1600 tap runs (600 since 1000).
            if (now - last >= CLICK_INTERVAL) {
                last = now
                action()
            }
        }
    }

    fun bindClick(view: View?, action: () -> Unit) = setClickAction(view, action)
    fun setClickListener(view: View?, action: () -> Unit) = setClickAction(view, action)
    fun setOnClickListener(view: View?, action: () -> Unit) = setClickAction(view, action)
    fun setOnClickAction(view: View?, action: () -> Unit) = setClickAction(view, action)
    fun click(view: View?, action: () -> Unit) = setClickAction(view, action)
    fun onClick(view: View?, action: () -> Unit) = setClickAction(view, action)
    fun onCommClick(view: View?, action: () -> Unit) = setClickAction(view, action)
}
