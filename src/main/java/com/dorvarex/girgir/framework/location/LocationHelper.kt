package com.dorvarex.girgir.framework.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.dorvarex.girgir.framework.util.AppContextHolder
import java.util.Locale

/**
 * The device location: whether it can be read, and a single fresh fix at most every
 * UPDATE_INTERVAL_MS. The last fix is kept in `lastLocation`.
 */
object LocationHelper {
    private const val UPDATE_INTERVAL_MS = 30 * 60 * 1000L

    var lastLocation: Location? = null
        private set
    private var lastUpdateTime = 0L

    private fun manager(): LocationManager? =
        AppContextHolder.getAppContext()?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    private fun hasPermission(): Boolean {
        val ctx = AppContextHolder.getAppContext() ?: return false
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    /** Whether location services are on; null when there is no context yet. */
    fun isEnabled(): Boolean? {
        val lm = manager() ?: return null
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /** Location services on and the app allowed to use them. */
    fun isLocationEnabled(): Boolean = isEnabled() == true && hasPermission()

    /** True when permitted and the last fix is missing or older than UPDATE_INTERVAL_MS. */
    fun needRequestUpdate(): Boolean =
        hasPermission() && System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL_MS

    /** Asks the network (else GPS) provider for one fix. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdate() {
        val lm = manager() ?: return
        if (!hasPermission()) return
        val provider = when {
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            lm.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            else -> return
        }
        lm.getLastKnownLocation(provider)?.let { lastLocation = it }
        @Suppress("DEPRECATION")
        lm.requestSingleUpdate(provider, { location ->
            lastLocation = location
            lastUpdateTime = System.currentTimeMillis()
        }, Looper.getMainLooper())
    }

    /** The device language code, used to pick localized texts. */
    fun getLanguage(): String = Locale.getDefault().language
}
