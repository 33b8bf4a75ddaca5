/*
 * Keeps one connectivity broadcast receiver. On each CONNECTIVITY_ACTION broadcast it logs the
 * intent, refreshes the app configuration and posts a NetworkConnectEvent with the current
 * availability through Sly. No event flows until registerConnectivityReceiver has been called with
 * a Context.
 */
package com.dorvarex.girgir.framework.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.dorvarex.girgir.framework.messages.NetworkConnectEvent
import tv.athena.config.manager.AppConfig
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtils

object NetworkReceiverUtil {
    /**
     * 注册网络监听
     */
    fun registerConnectivityReceiver(context: Context) {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(receiver, filter)
    }

    /**
     * Created on first use, so every registration call passes the same receiver instance.
     */
    private val receiver by lazy { createReceiver() }

    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                KLog.info("NetUtil", "createNetWorkBroadcastReceiver onReceive $intent")
                AppConfig.fetchConfig()
                // The event carries the result of NetworkUtils' availability check at delivery
                // time, not data read from the intent.
                Sly.postMessage(NetworkConnectEvent(NetworkUtils.isNetworkAvailable(context)))
            }
        }
    }
}
