/*
 * Writes a file for a web page. The first item of the JSON array is a name resolved under the
 * app's external files folder, or the internal one when there is no external folder. The write and
 * the media scan run in an IO coroutine, so the page is answered at once with the target path,
 * before the file exists.
 */
package com.dorvarex.girgir.jsmodule

import android.media.MediaScannerConnection
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * JS module "file": `saveFile` with `["name", "content"]` writes the content to the app's files folder and has the
 * media scanner index it.
 */
class JsModuleThree : IJsApiModule {
    override fun moduleName(): String = "file"

    override fun invoke(method: String, param: String, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        val activity = webApi?.activity ?: return result(-1, "no page")
        if (method != "saveFile") return result(-1, "unknown method $method")
        // data[0] is cast to String, so a missing or non-string first item throws here.
        val data = JSONArray(param).let { array -> List(array.length()) { array.get(it) } }
        val base = activity.getExternalFilesDir(null) ?: activity.filesDir
        val child = File(base, data[0] as String)
        // Rejects names that canonicalise outside base, such as "../x". The separator suffix also
        // rejects "" or "." (which resolve to base itself) and sibling folders whose names start
        // with base's name.
        if (!child.canonicalPath.startsWith(base.canonicalPath + File.separator)) return result(-1, "invalid file name")
        GlobalScope.launch(Dispatchers.IO) {
            SaveFileAction(data, child).invoke(this)
            MediaScannerConnection.scanFile(activity.applicationContext, arrayOf(child.absolutePath), null, NO_OP_LISTENER)
        }
        return result(0, child.absolutePath)
    }
}
