/*
 * Reads a type from the page's JSON request and asks for permission through PermissionDialogUtil.
 * Type 2 asks for camera permission and any other type asks for storage write permission. Each
 * branch registers a callback object built with this runnable before starting the check, which is
 * why module, webApi and callback are internal.
 */
package com.dorvarex.girgir.jsmodule

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.R
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import com.yy.imagepicker.image.custom.ImagePickerUtil
import org.json.JSONObject

internal class PermissionRequestRunnable(
    internal val module: UiModule,
    private val json: JSONObject,
    internal val webApi: IJsSupportWebApi?,
    internal val callback: IJsApiModule.IJSCallback?
) : Runnable {
    override fun run() {
        // optInt returns 0 when "type" is missing or not a number, so such a request takes the
        // storage branch.
        val fromType = json.optInt("type")
        // Sets up the shared default image picker with isShowCamera turned off before either
        // permission flow starts.
        ImagePickerUtil.initDefaultPicker(true, 1, false).isShowCamera = false
        if (fromType == 2) {
            // The cast throws unless webApi's activity is a FragmentActivity. The callback is
            // registered before checkPermission runs, so it is in place when the check reports
            // back.
            PermissionDialogUtil.registerCallback(webApi!!.activity as FragmentActivity, CameraPermissionCallback(this))
            PermissionDialogUtil.checkPermission(
                webApi!!.activity as FragmentActivity,
                arrayOf(Manifest.permission.CAMERA),
                R.string.camera_permission_rationale,
                R.string.camera_permission_denied
            )
        } else {
            PermissionDialogUtil.registerCallback(
                webApi!!.activity as FragmentActivity,
                StoragePermissionCallback(this)
            )
            PermissionDialogUtil.checkPermission(
                webApi!!.activity as FragmentActivity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                R.string.write_external_storage_never_askagain_hint,
                R.string.write_external_storage_rationale_hint
            )
        }
    }

}
