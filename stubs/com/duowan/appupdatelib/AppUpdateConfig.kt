// Stand-in for the duowan app-update SDK (com.duowan.appupdatelib) and its update server: create(...)...start(ctx)
// keeps the app's update settings; with(ctx)...build().checkForUpdate(type) compares the app's version with the
// latest version published to it (publish(...), or the system properties appupdate.version / appupdate.notes /
// appupdate.apk of the start command), writes what it found to the app's prefs ("lastversion",
// "set_update_app_hint_version"), and answers the dialog: showUpdate with the update, else showNoUpdate. The
// download is served from the published local APK: copied in chunks into the cache directory on a worker thread,
// reported to the download listener (start, progress, completed or error) on the main thread. Nothing goes to the
// network.
package com.duowan.appupdatelib

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.IUpdateDialog
import com.duowan.appupdatelib.logger.ILogger
import java.io.File
import tv.athena.util.pref.PrefHelper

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
        fun build() = UpdateChecker(context, dialog, cacheDir, listener)
    }

    class UpdateChecker internal constructor(
        private val context: Context,
        private val dialog: IUpdateDialog?,
        private val cacheDir: String,
        private val listener: IFileDownloadListener?
    ) {
        /** type 0 is an automatic check, 1 a manual one. */
        fun checkForUpdate(type: Int) {
            val config = active
            if (config == null) {
                return
            }
            val latest = published()
            val update = latest?.takeIf { compareVersions(it.versionName, config.sourceVersion) > 0 }
            if (config.enableLog) config.logger?.i(TAG, "checkForUpdate type=$type: ${update?.versionName ?: "no update"} for ${config.sourceVersion}")
            if (update != null) {
                PrefHelper.getInstance().putString("lastversion", update.versionName)
                PrefHelper.getInstance().putString("set_update_app_hint_version", update.versionName)
            }
            if (!config.showDialog) return
            if (update != null) dialog?.showUpdate(context, update, type) { download(update) }
            else dialog?.showNoUpdate(context, type)
        }

        private fun download(entity: UpdateEntity) {
            val main = Handler(Looper.getMainLooper())
            listener?.onStart()
            Thread {
                try {
                    val dir = File(context.getExternalFilesDir(null) ?: context.cacheDir, cacheDir.ifEmpty { "update" })
                    dir.mkdirs()
                    val target = File(dir, "update-${entity.versionName}.apk")
                    File(entity.downloadUrl).inputStream().use { input ->
                        target.outputStream().use { output ->
                            val buffer = ByteArray(256)
                            var done = 0L
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                val progress = done
                                main.post { listener?.onProgress(progress, entity.fileSize) }
                            }
                        }
                    }
                    main.post { listener?.onCompleted(target, entity) }
                } catch (e: Exception) {
                    main.post { listener?.onError(e) }
                }
            }.start()
        }
    }

    companion object {
        private const val TAG = "AppUpdate"

        @Volatile
        private var active: AppUpdateConfig? = null

        @Volatile
        private var latest: UpdateEntity? = null

        @JvmStatic
        fun create(appNameId: String) = AppUpdateConfig(appNameId)

        /** Publishes [versionName] as the latest version, with its notes and the APK its download serves; null clears it. */
        @JvmStatic
        fun publish(versionName: String?, updateContent: String = "", apk: File? = null) {
            latest = versionName?.let { UpdateEntity(it, updateContent, apk?.absolutePath ?: "", apk?.length() ?: 0L) }
        }

        private fun published(): UpdateEntity? = latest ?: System.getProperty("appupdate.version")?.let {
            val apk = System.getProperty("appupdate.apk")?.let { path -> File(path) }
            UpdateEntity(it, System.getProperty("appupdate.notes") ?: "", apk?.absolutePath ?: "", apk?.length() ?: 0L)
        }

        /** Compares dotted versions number by number ("1.10.0" > "1.9.2"); a missing part counts as 0. */
        private fun compareVersions(a: String, b: String): Int {
            val x = a.split('.').map { it.toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
                if (d != 0) return d
            }
            return 0
        }

        @JvmStatic
        fun with(context: Context) = CheckBuilder(context)
    }
}
