/*
 * Android Service that shows download progress and outcome as notifications, driven by an
 * in-process caller through the LocalBinder returned from onBind. On Android O and later it enters
 * the foreground when created. startDownload then builds the custom progress view, reportProgress
 * refreshes it at most about once a second, and reportCompleted or reportError replaces it. Every
 * download state is posted under the single notification id 100001, so each call replaces the
 * previous notification rather than stacking. startDownload must come first: the manager, view and
 * builder fields stay null until then, and the null-safe calls make earlier progress reports do
 * nothing.
 */
package com.dorvarex.girgir.update.impl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.utils.InstallUtils
import com.dorvarex.girgir.update.api.IUpdateService
import com.dorvarex.girgir.update.util.UpdateUtils
import com.jxenternet.honeylove.R

import java.io.File

import kotlin.jvm.JvmField

import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class AppFileDownloadService : Service() {

    private var notificationManager: NotificationManager? = null
    private var remoteViews: RemoteViews? = null
    private var placeholderIntent: Intent? = null
    private var contentIntent: PendingIntent? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Time of the last progress redraw. It is set at startDownload, so the first redraw waits a
     * second unless the download is already complete.
     */
    private var lastProgressTime: Long = 0
    private val binder = LocalBinder()

    companion object {
        @JvmField
        val TAG = AppFileDownloadService::class.java.simpleName
    }


    /**
     * Inner class, so each report acts on this service's notification fields. The methods only
     * forward and do no threading of their own.
     */
    inner class LocalBinder : Binder() {
        fun reportProgress(progress: Long, total: Long) {
            updateProgressNotification(progress, total)
        }

        fun reportCompleted(file: File, updateEntity: UpdateEntity) {
            showCompletedNotification(file, updateEntity)
        }

        fun reportError() {
            showErrorNotification()
        }

        fun startDownload() {
            initDownloadNotification()
        }
    }

    private fun showCompletedNotification(file: File, updateEntity: UpdateEntity) {
        KLog.info(TAG, "onCompleted-----------------------")
        // An install is offered only when UpdateUtils.isAppInstalled accepts the downloaded path;
        // otherwise a plain notification and a toast are shown.
        if (UpdateUtils.isAppInstalled(this, file.absoluteFile.toString())) {
            KLog.debug("UpdateService", "UriupdateFile=" + file + ".absoluteFile")
            val installIntent = InstallUtils.getInstallIntent(this, file)
            val pendingIntent = PendingIntent.getActivity(this, 0, installIntent, 0)
            // Cancelling first removes the custom progress layout, and setCustomContentView(null)
            // below keeps the new notification on the standard layout.
            notificationManager?.cancel(100001)
            val builder = createNotificationBuilder()
                    .setAutoCancel(true)
                    .setCustomContentView(null)
                    .setContentIntent(pendingIntent)
                    .setContentText(getString(2131689536))
                    .setContentTitle(getString(2131689534))
                    .setDefaults(Notification.DEFAULT_SOUND)
            notificationManager?.notify(100001, builder.build())
            // Opens the installer straight away as well. If launching fails, the exception is only
            // printed, and the notification's tap action remains the way to install.
            try {
                startActivity(installIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            notificationManager?.cancel(100001)
            val builder = createNotificationBuilder()
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setContentText(getString(2131689535))
                    .setContentTitle(getString(2131689534))
            notificationManager?.notify(100001, builder.build())
            Toast.makeText(this, getString(2131689537), Toast.LENGTH_SHORT).show()

        }
    }

    private fun showErrorNotification() {
        KLog.info(TAG, "onError-----------------------")
        notificationManager?.cancel(100001)
        val builder = createNotificationBuilder()
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContentText(getString(2131689787))
                .setContentTitle(getString(2131689534))
        notificationManager?.notify(100001, builder.build())
    }

    private fun updateProgressNotification(progress: Long, total: Long) {
        KLog.verbose(TAG, "onProgress-----------------------progress = $progress ,total = $total")
        // Throttles redraws to one per second, but progress >= total always passes, so the final
        // state is drawn.
        if (System.currentTimeMillis() - lastProgressTime > 1000 || progress >= total) {
            lastProgressTime = System.currentTimeMillis()
            // Whole-number percentage: 512 of 2048 gives 0.25 * 100 = 25.
            val progress = (progress * 1.0f / total * 100).toInt()
            remoteViews?.setProgressBar(R.id.progress_horizontal, 100, progress, false)
            remoteViews?.setTextViewText(R.id.tvjingdu, "$progress%")
            // Clearing sound and vibration and alerting only once keeps repeated notify calls for
            // the same id silent.
            notificationBuilder?.setSound(null)
            notificationBuilder?.setVibrate(null)
            notificationBuilder?.setOnlyAlertOnce(true)
            notificationManager?.notify(100001, notificationBuilder?.build())
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Enters the foreground as soon as the service is created; below Android O nothing happens
        // here.
        startForegroundNotification()
        KLog.verbose(TAG, "onCreate")
    }

    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val downloadChannel = NotificationChannel("bilin_download_channel", "下载", NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(downloadChannel)
            val notification = NotificationCompat.Builder(this, "bilin_download_channel")
                    .setContentTitle("")
                    .setContentText("").build()
            // Foreground id 1 differs from 100001, so the download notifications are posted
            // separately from this one.
            startForeground(1, notification)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    private fun initDownloadNotification() {
        lastProgressTime = System.currentTimeMillis()
        startForegroundNotification()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id as the foreground notification and
            // createNotificationBuilder, here with vibration, lights and sound turned off.
            val notificationChannel = NotificationChannel("bilin_download_channel",
                    "下载", NotificationManager.IMPORTANCE_LOW)
            notificationChannel.enableVibration(false)
            notificationChannel.enableLights(false)
            notificationChannel.setSound(null, null)
            notificationManager?.createNotificationChannel(notificationChannel)
        }
        // Placeholder tap target, reused by createNotificationBuilder, the error notification and
        // the branch where no install is offered.
        placeholderIntent = Intent("")
        contentIntent = PendingIntent.getActivity(this, 0, placeholderIntent, 0)
        remoteViews = RemoteViews(packageName, 2131428056)

        // The update service is looked up through Axis. When it or its icon is null, the layout
        // keeps its default image.
        var updateService = Axis.getService(IUpdateService::class.java)
        val appIcon = updateService?.getAppIcon()
        if (null != appIcon) {
            remoteViews?.setImageViewResource(R.id.ivIcon, appIcon)
        }
        remoteViews?.setTextViewText(R.id.tvnow, getString(2131689788))
        remoteViews?.setTextViewText(R.id.tvjingdu, "0%")
        remoteViews?.setProgressBar(R.id.progress_horizontal, 100, 0, false)

        notificationBuilder = createNotificationBuilder()
        notificationBuilder?.setCustomContentView(remoteViews)
        notificationManager?.notify(100001, notificationBuilder?.build())
    }

    private fun createNotificationBuilder(): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(this, "bilin_download_channel")
                .setContentIntent(contentIntent)

        var updateService = Axis.getService(IUpdateService::class.java)
        val appIcon = updateService?.getAppIcon()

        // Falls back to a fixed icon resource when no app icon is available. Ongoing stays set, so
        // the completion and error notifications rely on setAutoCancel to be dismissed on tap.
        return notificationBuilder.setSmallIcon(appIcon ?: 2131166145)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
    }


}
