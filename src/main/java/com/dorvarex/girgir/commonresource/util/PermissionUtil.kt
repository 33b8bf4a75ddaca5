package com.dorvarex.girgir.commonresource.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runtime permission requests with results delivered to the registered listeners. The request
 * goes through a hidden fragment of the activity, which receives the system result.
 */
class PermissionUtil private constructor() {

    interface OnPermissionResult {
        fun hasPermission(requestCode: Int)

        fun noPermission(requestCode: Int, neverAskAgain: Boolean)
    }

    private val listeners = CopyOnWriteArrayList<OnPermissionResult>()

    fun registerPermissionResult(listener: OnPermissionResult) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregisterPermissionResult(listener: OnPermissionResult) {
        listeners.remove(listener)
    }

    /**
     * Requests the permissions not yet granted; all granted already reports success at once.
     * With checkNeverAsk, a refusal tells whether the system will no longer ask.
     */
    fun requestPermissions(activity: Activity, requestCode: Int, checkNeverAsk: Boolean, vararg permissions: String) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listeners.forEach { it.hasPermission(requestCode) }
            return
        }
        val fm = (activity as? FragmentActivity)?.supportFragmentManager
        if (fm == null || fm.isStateSaved) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
            return
        }
        val fragment = fm.findFragmentByTag(FRAGMENT_TAG) as? PermissionRequestFragment
            ?: PermissionRequestFragment().also { fm.beginTransaction().add(it, FRAGMENT_TAG).commitNow() }
        fragment.checkNeverAsk = checkNeverAsk
        @Suppress("DEPRECATION")
        fragment.requestPermissions(missing.toTypedArray(), requestCode and 0xffff)
    }

    internal fun dispatchResult(activity: Activity, requestCode: Int, permissions: Array<out String>,
                                grantResults: IntArray, checkNeverAsk: Boolean) {
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        if (permissions.isNotEmpty() && denied.isEmpty()) {
            listeners.forEach { it.hasPermission(requestCode) }
        } else {
            val neverAsk = checkNeverAsk &&
                denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            listeners.forEach { it.noPermission(requestCode, neverAsk) }
        }
    }

    companion object {
        private const val FRAGMENT_TAG = "PermissionUtil.request"
        private val instance = PermissionUtil()

        @JvmStatic
        fun getInstance(): PermissionUtil = instance

        /** Opens the system settings page of the given app. */
        @JvmStatic
        fun gotoAppSettings(activity: Activity, packageName: String) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                activity.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}

/** Hidden fragment that receives the system permission result for PermissionUtil. */
class PermissionRequestFragment : Fragment() {
    internal var checkNeverAsk = false

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val activity = activity ?: return
        PermissionUtil.getInstance().dispatchResult(activity, requestCode, permissions, grantResults, checkNeverAsk)
    }
}
