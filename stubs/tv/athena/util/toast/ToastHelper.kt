// Stand-in for the tv.athena util SDK: short toasts on the main thread.
package tv.athena.util.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import tv.athena.util.RuntimeInfo

object ToastHelper {
    @JvmStatic
    fun show(resId: Int) = showToast(RuntimeInfo.sAppContext.getString(resId))

    @JvmStatic
    fun showToast(resId: Int) = show(resId)

    @JvmStatic
    fun showToast(text: String?) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(RuntimeInfo.sAppContext, text ?: "", Toast.LENGTH_SHORT).show()
        }
    }
}
