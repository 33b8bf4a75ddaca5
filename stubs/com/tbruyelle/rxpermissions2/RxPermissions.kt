// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): shows no system dialog; the Observables
// give the current permission state of the app (ContextCompat.checkSelfPermission) when subscribed.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions private constructor(
    private val activity: () -> Activity?
) {
    constructor(activity: FragmentActivity) : this({ activity })
    constructor(fragment: Fragment) : this({ fragment.activity })

    fun isGranted(permission: String): Boolean {
        val context = activity() ?: return false
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun state(permission: String): Permission {
        val granted = isGranted(permission)
        val rationale = !granted && activity()?.let {
            ActivityCompat.shouldShowRequestPermissionRationale(it, permission)
        } == true
        return Permission(permission, granted, rationale)
    }

    /** One Boolean: whether all [permissions] are granted. */
    fun request(vararg permissions: String): Observable<Boolean> =
        Observable.fromCallable { permissions.all { isGranted(it) } }

    /** One Permission for all: granted if all are, with the rationale flag if any needs it. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        Observable.fromCallable {
            val each = permissions.map { state(it) }
            Permission(
                each.joinToString(", ") { it.name },
                each.all { it.granted },
                each.any { it.shouldShowRequestPermissionRationale }
            )
        }
}
