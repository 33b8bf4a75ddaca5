// Stand-in for the tv.athena util SDK: builds a plain android Toast.
package tv.athena.util.toast

import android.content.Context
import android.widget.Toast

object ToastCompat {
    @JvmStatic
    fun makeText(context: Context, text: CharSequence?, duration: Int): Toast = Toast.makeText(context, text ?: "", duration)
}
