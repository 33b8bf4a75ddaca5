/*
 * Both branches follow the same path. They register a PermissionDialogUtil callback on the
 * activity and then start the permission check. Once permission is granted, UPhoto is set up with
 * identical square-crop options and its result goes through answer to the JS callback. The
 * branches differ only in the permission requested, the capture call and the dialog shown on
 * never-ask-again.
 */
package com.dorvarex.girgir.jsmodule

import android.Manifest
import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.R
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.yy.imagepicker.image.custom.ImagePickerUtil
import com.yy.simpleui.photo.UCrop
import com.yy.simpleui.photo.UPhoto
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

/**
 * Asks for camera or storage permission, then opens camera or album with a square crop step and hands
 * the photo's path to the page's callback; activity must be a FragmentActivity.
 */
internal class PhotoPickRunnable(
    private val activity: Activity?,
    private val isCamera: Boolean,
    private val callback: IJsApiModule.IJSCallback?
) : Runnable {

    /** Hands the photo's path (null when none was taken or picked) back to the page. */
    private fun answer(path: String?) {
        // A null path is sent as result(-1, "cancelled") and any other path as result(0, path).
        // Nothing is sent when callback is null.
        callback?.invokeCallback(if (path == null) result(-1, "cancelled") else result(0, path))
    }

    override fun run() {
        // Sets up the shared default image picker with isShowCamera off, as the permission-request
        // flow does.
        ImagePickerUtil.initDefaultPicker(true, 1, false).isShowCamera = false
        if (isCamera) {
            // The cast throws if activity is null or not a FragmentActivity. Registering before
            // checkPermission puts the callback in place before the check can report.
            PermissionDialogUtil.registerCallback(activity as FragmentActivity, object : PermissionDialogUtil.Callback {
                override fun onSuccess() {
                    // Crop options allow zoom up to 5x at a 1:1 ratio with retake off. The bottom
                    // bar is white, with gray cancel text on the left and orange done text on the
                    // right, both at size 16.
                    val option = UCrop.Options()
                    option.setMaxScaleMultiplier(5f)
                    option.withAspectRatio(1f, 1f)
                    option.setRetakeEnable(false)
                    option.setLeftText(AppContext.getContext().getString(R.string.cancel))
                    option.setLeftTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.gray2))
                    option.setLeftTextSize(16)
                    option.setRightText(AppContext.getContext().getString(R.string.nc_crop_done))
                    option.setRightTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_orange))
                    option.setRightTextSize(16)
                    option.setBottomBackGround(ContextCompat.getColor(AppContext.getContext(), R.color.white))
                    // answer is passed as a bound reference, so whatever UPhoto returns is sent to
                    // this runnable's callback.
                    val photo = UPhoto.of().withCropEnable(true).withCropOptions(option).withCallback(::answer)
                    photo.takePhoto(activity!!)
                }

                // Cancelling the permission prompt sends nothing back, so the page's callback is
                // never invoked on this path.
                override fun onCancel() {}
                // When camera permission can no longer be asked for, only the rationale dialog is
                // shown, and the page again receives no answer.
                override fun onNeverAskAgain() {
                    KLog.log("UiModule", "checkPhotoPermission permission denied. onNeverAskAgain")
                    PermissionDialogUtil.showRationaleDialog(activity)
                }

            })
            PermissionDialogUtil.checkPermission(
                activity, arrayOf(Manifest.permission.CAMERA),
                R.string.camera_permission_rationale, R.string.camera_permission_denied
            )
        } else {
            // In the album branch the registration order is the same, but the grant is for writing
            // to storage and leads to pickFromAblum instead of takePhoto.
            PermissionDialogUtil.registerCallback(activity as FragmentActivity, object : PermissionDialogUtil.Callback {
                override fun onSuccess() {
                    val option = UCrop.Options()
                    option.setMaxScaleMultiplier(5f)
                    option.withAspectRatio(1f, 1f)
                    option.setRetakeEnable(false)
                    option.setLeftText(AppContext.getContext().getString(R.string.cancel))
                    option.setLeftTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.gray2))
                    option.setLeftTextSize(16)
                    option.setRightText(AppContext.getContext().getString(R.string.nc_crop_done))
                    option.setRightTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_orange))
                    option.setRightTextSize(16)
                    option.setBottomBackGround(ContextCompat.getColor(AppContext.getContext(), R.color.white))
                    val photo = UPhoto.of().withCropEnable(true).withCropOptions(option).withCallback(::answer)
                    photo.pickFromAblum(activity!!)
                }

                override fun onCancel() {}

                // Unlike the camera branch, which shows the rationale dialog, this branch shows
                // the denied dialog. The page's callback gets nothing here either.
                override fun onNeverAskAgain() {
                    KLog.log("UiModule", "camera permission denied.")
                    PermissionDialogUtil.showDeniedDialog(activity)
                }
            })
            PermissionDialogUtil.checkPermission(
                activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                R.string.write_external_storage_never_askagain_hint, R.string.write_external_storage_rationale_hint
            )
        }
    }

}
