// Stand-in for the duowan app-update SDK (com.duowan.appupdatelib): create(...)...start(ctx) keeps the app's
// update settings; with(ctx)...build().checkForUpdate(type) checks for an update. There is no update server in
// this build (nothing goes to the network), so every check answers "no update" to the dialog and the log.
package com.duowan.appupdatelib

import android.content.Context
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.IUpdateDialog
import com.duowan.appupdatelib.logger.ILogger

class AppUpdateConfig private constructor(val appNameId: String) {
    var sourceVersion = ""; private set
    var enableLog = false; private set
    var region = ""; private set
    var cacheDir = ""; private set
    var isDebug = false; private set
    var soFlavor = ""; private set
    var showDialog = true; private set
    var appKey = ""; private set
    var appId = ""; private set
    var platform = ""; private set
    var uid = ""; private set
    var appIcon = ""; private set
    var timeout = 0; private set
    var extra = ""; private set
    var channel = ""; private set
    var silent = false; private set
    var logger: ILogger? = null; private set

    fun sourceVersion(v: String) = apply { sourceVersion = v }
    fun enableLog(v: Boolean) = apply { enableLog = v }
    fun region(v: String) = apply { region = v }
    fun cacheDir(v: String) = apply { cacheDir = v }
    fun isDebug(v: Boolean) = apply { isDebug = v }
    fun soFlavor(v: String) = apply { soFlavor = v }
    fun showDialog(v: Boolean) = apply { showDialog = v }
    fun appKey(v: String) = apply { appKey = v }
    fun appId(v: String) = apply { appId = v }
    fun platform(v: String) = apply { platform = v }
    fun uid(v: String) = apply { uid = v }
    fun appIcon(v: String) = apply { appIcon = v }
    fun timeout(v: Int) = apply { timeout = v }
    fun extra(v: String) = apply { extra = v }
    fun channel(v: String) = apply { channel = v }
    fun silent(v: Boolean) = apply { silent = v }
    fun logger(v: ILogger) = apply { logger = v }

    /** Makes this the active config; false when no app name id is given. */
    fun start(context: Context): Boolean {
        if (appNameId.isEmpty()) return false
        active = this
        if (enableLog) logger?.i(TAG, "started $appNameId $sourceVersion channel=$channel region=$region")
        return true
    }

    class CheckBuilder internal constructor(private val context: Context) {
        private var dialog: IUpdateDialog? = null
        private var cacheDir = ""
        private var soFlavor = ""
        private var listener: IFileDownloadListener? = null

        fun updateDialog(d: IUpdateDialog) = apply { dialog = d }
        fun cacheDir(v: String) = apply { cacheDir = v }
        fun soFlavor(v: String) = apply { soFlavor = v }
        fun downloadListener(l: IFileDownloadListener) = apply { listener = l }
        fun build() = UpdateChecker(context, dialog)
    }

    class UpdateChecker internal constructor(private val context: Context, private val dialog: IUpdateDialog?) {
        /** type 0 is an automatic check, 1 a manual one. */
        fun checkForUpdate(type: Int) {
            val config = active
            if (config == null) {
                return
            }
            if (config.enableLog) config.logger?.i(TAG, "checkForUpdate type=$type: no update for ${config.sourceVersion}")
            if (config.showDialog) dialog?.showNoUpdate(context, type)
        }
    }

    companion object {
        private const val TAG = "AppUpdate"

        @Volatile
        private var active: AppUpdateConfig? = null

        @JvmStatic
        fun create(appNameId: String) = AppUpdateConfig(appNameId)

        @JvmStatic
        fun with(context: Context) = CheckBuilder(context)
    }
}
