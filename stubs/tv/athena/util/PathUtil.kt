// Stand-in for the tv.athena util SDK: the log folder of the app (external files when asked and
// available, else internal files), under the given name, created if missing.
package tv.athena.util

import android.content.Context
import java.io.File

object PathUtil {
    @JvmStatic
    fun getLogPath(context: Context, external: Boolean, name: String): File {
        val base = (if (external) context.getExternalFilesDir(null) else null) ?: context.filesDir
        return File(File(base, name), "logs").apply { mkdirs() }
    }
}
