// Stand-in for the tv.athena live SDK utils: the status bar height of the device.
package tv.athena.live.utils

import android.content.Context

object DimensUtils {
    /** The system's status_bar_height dimension, 0 when the device has none. */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
