/*
 * Installs at most one accelerometer listener per activity and tracks it in a map, so uninstall
 * can find and unregister exactly what install registered. Each listener turns readings into
 * g-force. When a reading passes the threshold and the cooldown has run out, it opens the settings
 * dialog on its own activity's fragment manager. Callers must pair install with uninstall, or
 * sensor delivery continues.
 */
package com.dorvarex.girgir.personal.impl

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.personal.settings.ShakeSettingFragment
import com.dorvarex.girgir.setting.api.ISettingService
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import java.util.WeakHashMap
import kotlin.math.sqrt

/**
 * Shake-to-open debug settings in debuggable builds: each started activity gets an accelerometer
 * listener, and a shake shows ShakeSettingFragment over it. Pausing the activity removes the listener.
 */
class SettingServiceImpl : ISettingService {
    /**
     * Keyed by activity, so a second install for the same activity is ignored and uninstall can
     * look up the listener.
     */
    private val listeners = WeakHashMap<Activity, ShakeListener>()

    override fun installShakeSetting(activity: Activity) {
        // Stops in non-debuggable builds, for activities that cannot host a DialogFragment, and
        // for repeat installs.
        if (!AppContext.isDebuggable || activity !is FragmentActivity || listeners.containsKey(activity)) return
        // A device without a sensor service or accelerometer gets no listener and no map entry, so
        // a later uninstall finds nothing.
        val manager = activity.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        val listener = ShakeListener(activity)
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        listeners[activity] = listener
    }

    override fun unInstallShakeSetting(activity: Activity?) {
        // A null activity, or one never installed, returns early; removing before unregistering
        // makes a second uninstall a no-op.
        val listener = listeners.remove(activity ?: return) ?: return
        (activity.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.unregisterListener(listener)
    }

    private class ShakeListener(private val activity: FragmentActivity) : SensorEventListener {
        private var lastShakeTime = 0L

        override fun onSensorChanged(event: SensorEvent) {
            // Dividing by standard gravity turns m/s² into g, so a device at rest reads about 1 g
            // overall.
            val x = event.values[0] / SensorManager.GRAVITY_EARTH
            val y = event.values[1] / SensorManager.GRAVITY_EARTH
            val z = event.values[2] / SensorManager.GRAVITY_EARTH
            val now = System.currentTimeMillis()
            // Example: readings of (20, 15, 9.8) m/s² give about (2.04, 1.53, 1.0) g with a
            // magnitude near 2.74, which passes 2.5; a second such reading within 1000 ms is
            // dropped.
            if (sqrt(x * x + y * y + z * z) < SHAKE_G_FORCE || now - lastShakeTime < SHAKE_INTERVAL_MS) return
            // The cooldown restarts on each accepted shake, even when the checks below then keep
            // the dialog from showing.
            lastShakeTime = now
            val fm = activity.supportFragmentManager
            // Showing after the state is saved would throw, and an existing dialog with this tag
            // blocks a duplicate.
            if (fm.isStateSaved || fm.findFragmentByTag(ShakeSettingFragment.TAG) != null) return
            KLog.i(TAG, "shake on $activity, show settings")
            ShakeSettingFragment().show(fm, ShakeSettingFragment.TAG)
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    companion object {
        private const val TAG = "SettingServiceImpl"
        private const val SHAKE_G_FORCE = 2.5f
        private const val SHAKE_INTERVAL_MS = 1000L
    }
}
