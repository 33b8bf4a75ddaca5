/*
 * Wraps the update library behind IUpdateService. setUpdateConfig must run first, because init
 * builds and starts the library only from the stored config and returns false without one.
 * checkForUpdate calls init, checks external storage and free space, then builds a per-call client
 * whose download listener binds AppFileDownloadService when a download starts. The listener
 * forwards progress, completion and errors through the bound LocalBinder and unbinds when the
 * download finishes or fails. The download callbacks and the service binding share the one
 * serviceConnection and the downloadService field.
 */
package com.dorvarex.girgir.update

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.widget.Toast
import com.duowan.appupdatelib.AppUpdateConfig
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.dorvarex.girgir.channel.AppChannel
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.update.api.IUpdateService
import com.dorvarex.girgir.update.api.UpdateConfig
import com.dorvarex.girgir.update.impl.AppFileDownloadService
import com.dorvarex.girgir.update.impl.AppUpdateLogger
import com.dorvarex.girgir.update.impl.UpdateDialog
import com.dorvarex.girgir.update.util.UpdateUtils
import tv.athena.klog.api.KLog
import tv.athena.util.pref.PrefHelper
import java.io.File

class UpdateServiceImpl : IUpdateService {

    /**
     * 获取下载服务
     */
    private var downloadService: AppFileDownloadService.LocalBinder? = null

    /**
     * One connection object is used for every bind and unbind, so unbindService must get this same
     * instance to detach the binding made in bindServiceSafely.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(p0: ComponentName?) {
            downloadService = null
        }

        override fun onServiceConnected(p0: ComponentName?, binder: IBinder?) {
            // The download starts as soon as the binder arrives, not when it is bound. After a
            // disconnect the field is null, so the report calls in the listener do nothing.
            downloadService = binder as AppFileDownloadService.LocalBinder
            downloadService?.startDownload()
        }
    }

    /**
     * Set on the first init call that finds a config and never cleared, so the library is started
     * at most once per instance.
     */
    private var initialized: Boolean = false

    private var config: UpdateConfig? = null

    @DebugLog
    override fun setUpdateConfig(config: UpdateConfig) {
        this.config = config
        KLog.d(
            TAG,
            "setUpdateConfig appNameId=" + config.appNameId + ",sourceVersion=" + config.sourceVersion + ",setChannel =" + AppChannel.getChannel() + ",uid =" + PrefHelper.getInstance()?.getLong("account_login_uid", 0)
        )
    }

    @DebugLog
    override fun init(): Boolean {
        // Runs before the initialized check, so calling init without a config always returns false
        // and leaves initialized unset.
        config ?: return false

        if (initialized) {
            return true
        }

        // The builder's start result becomes init's return value; the uid is the stored login uid
        // as a string, and is "0" when nothing is saved.
        val result = config?.let { config ->
            KLog.d(TAG, "init flavor ${config.soFlavor}  ${config.sourceVersion}")
            AppUpdateConfig.create(config.appNameId).sourceVersion(config.sourceVersion).enableLog(true)
                .region("cn").cacheDir(config.cacheDir).isDebug(config.isDebug).soFlavor(config.soFlavor).showDialog(true)
                .appKey("").appId("").platform("android")
                .uid(PrefHelper.getInstance()?.getLong("account_login_uid", 0).toString())
                .appIcon(config.hdid).timeout(Integer.MAX_VALUE).extra("")
                .channel(AppChannel.getChannel()).silent(false).logger(AppUpdateLogger()).start(config.context.applicationContext)
        } ?: false

        // Set whatever start returned, so a later call returns true without trying to start the
        // library again.
        initialized = true

        return result
    }

    @DebugLog
    override fun checkForUpdateManaul(context: Context) {
        // Manual checks pass type 1 and automatic checks pass 0; both go through the same storage
        // gates below.
        checkForUpdate(context, 1)
    }

    @DebugLog
    override fun checkForUpdate(context: Context, type: Int) {

        // The return value is ignored; once initialized is set, repeat calls return at once.
        init()

        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // Only a result of 40 or more goes on to the check; 39 leads to the insufficient-space
            // branch.
            if (UpdateUtils.availableStorageMb() >= 40) {
                config?.let { config ->
                    KLog.i(TAG, "checkForUpdate ${config.soFlavor}")
                    val build = AppUpdateConfig.with(context).updateDialog(UpdateDialog(config.updateCallback))
                        .cacheDir(config.cacheDir).soFlavor(config.soFlavor)
                        .downloadListener(object : IFileDownloadListener {
                            override fun onStart() {
                                if (UpdateUtils.shouldShowToast(context)) {
                                    Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show()
                                }
                                // Binding is deferred until a download actually starts, so a check
                                // that finds no update never creates the service.
                                this@UpdateServiceImpl.bindDownloadService()
                            }

                            override fun onCompleted(file: File, updateEntity: UpdateEntity) {
                                this@UpdateServiceImpl.downloadService?.reportCompleted(file, updateEntity)
                                // Unbinds with config.context, the same context
                                // bindDownloadService binds with, so the pair matches.
                                unbindServiceSafely(config.context)
                            }

                            override fun onError(throwable: Throwable) {
                                this@UpdateServiceImpl.downloadService?.reportError()
                                unbindServiceSafely(config.context)
                            }

                            override fun onProgress(progress: Long, total: Long) {

                                this@UpdateServiceImpl.downloadService?.reportProgress(progress, total)
                            }
                        }).build()
                    build.checkForUpdate(type)
                }
            } else {
                if (UpdateUtils.shouldShowToast(context)) {
                    Toast.makeText(context, "存储空间不足，无法下载安装包", Toast.LENGTH_SHORT).show()
                }
                KLog.i(TAG, "checkForUpdate 存储空间不足")
            }
        } else {
            if (UpdateUtils.shouldShowToast(context)) {
                Toast.makeText(context, "你没有sd卡，请安装", Toast.LENGTH_SHORT).show()
            }
            KLog.i(TAG, "checkForUpdate 你没有sd卡，请安装")
        }
    }

    @DebugLog
    override fun checkForUpdateAuto(context: Context) {
        checkForUpdate(context, 0)
    }

    @DebugLog
    override fun getAppIcon(): Int? {
        return config?.appIcon
    }

    @DebugLog
    override fun getNewVersion(): String? = PrefHelper.getInstance()?.getString("lastversion")

    @DebugLog
    override fun getAppUpdateHintVersion(): String? = PrefHelper.getInstance()?.getString("set_update_app_hint_version")

    @DebugLog
    private fun bindDownloadService() {
        // config.context may be null here; bindServiceSafely then returns without binding.
        Intent(config?.context, AppFileDownloadService::class.java).apply {
            bindServiceSafely(config?.context, this)
        }
    }

    @DebugLog
    private fun bindServiceSafely(context: Context?, intent: Intent?) {
        // Any exception from bindService is logged and swallowed, so no service binds and the
        // reports go nowhere.
        context ?: return
        intent ?: return
        try {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Throwable) {
            KLog.e("", "", e)
        }
    }

    @DebugLog
    private fun unbindServiceSafely(context: Context?) {
        context ?: return
        try {
            context.unbindService(serviceConnection)
        } catch (e: Throwable) {
            KLog.e("", "", e)
        }
    }

    companion object {
        /**
         * The tag is the "findyou" prefix followed by the class's simple name.
         */
        private var TAG = "findyou" + UpdateServiceImpl::class.java.simpleName
    }
}
