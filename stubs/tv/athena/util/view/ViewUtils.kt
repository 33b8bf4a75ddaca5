// Stand-in for the tv.athena util SDK: click listeners that drop a second click within 500 ms.
package tv.athena.util.view

import android.os.SystemClock
import android.view.View

private const val CLICK_INTERVAL_MS = 500L

fun View.onSingleClick(action: (View) -> Unit) {
    var last = 0L
    setOnClickListener { v ->
        val now = SystemClock.elapsedRealtime()
        if (now - last >= CLICK_INTERVAL_MS) {
            last = now
            action(v)
        }
    }
}

object ViewUtils {
    @JvmStatic
    fun onClick(view: View, action: (View) -> Unit) = view.onSingleClick(action)
}

object ViewClickUtil {
    @JvmStatic
    fun setClickListener(view: View, action: (View) -> Unit) = view.onSingleClick(action)
}
