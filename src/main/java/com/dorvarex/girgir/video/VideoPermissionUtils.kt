/*
 * Requests camera, microphone and phone-state permissions for video, or only microphone and
 * phone-state for audio, and reports the outcome through an IDataCallback. Video requests go
 * through requestVideoPermission or requestVideoPermissions. These either call
 * requestPermissionsWithRx directly or first show a PermissionDialog, chosen by flags in
 * CommonPref that the request callbacks update. Both request methods handle a denial the same way:
 * when the prompt will not come back, a CommonDialog names the first blocked permission and offers
 * the app settings page. Grants also send analytics events through the IHiido service.
 */
package com.dorvarex.girgir.video

import android.Manifest
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.video.preview.PermissionDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback
import tv.athena.util.pref.CommonPref

object VideoPermissionUtils {
    private const val TAG = "VideoPermissionsUtils"
    /**
     * Persisted flag so the camera-open event is sent only once while preferences are available.
     */
    private const val PREF_CAMERA_OPEN_REPORT = "PREF_CAMERA_OPEN_REPORT"
    /**
     * Holds the result reported to the callbacks in requestVideoPermissions. Below Android M it
     * decides whether the direct path without PermissionDialog can be taken.
     */
    private const val PREF_ANDROID_M_HAS_ALL_VIDEO_PERMISSION = "<Android M has All video permission"
    private const val PREF_ANDROID_M_HAS_ALL_AUDIO_PERMISSION = "<Android M has All audio permission"
    /**
     * The audio flags are written by requestAudioPermission with each combined result and are not
     * read anywhere in this object.
     */
    private const val PREF_ANDROID_M_HAD_AUDIO_PERMISSION = ">Android M had audio permission"
    /**
     * Set to true only after a grant that followed PermissionDialog. Once set, later video
     * requests on Android M and above skip the dialog, and nothing here sets it back to false.
     */
    private const val PREF_ANDROID_M_HAD_VIDEO_PERMISSION = ">Android M had permission"

    /**
     * If the fragment is not attached, this only logs and returns without calling resultCallback.
     * If it has no activity, the callback gets false. Otherwise the fragment is passed on so later
     * steps can stop if it detaches while a dialog is open.
     */
    fun requestVideoPermission(fragment: Fragment, resultCallback: IDataCallback<Boolean>?, reportEvent: Boolean? = false) {
        KLog.info(TAG, "requestVideoPermission")
        if (!fragment.isAdded) {
            KLog.info(TAG, "requestVideoPermission")
            return
        }
        if (fragment.activity == null) {
            resultCallback?.onDataLoaded(false)
            return
        }
        requestVideoPermissions(fragment.requireActivity(), resultCallback, reportEvent, fragment)
    }

    /**
     * Decides whether PermissionDialog comes before the system prompt. Example: on Android M or
     * later on first use, HAD_VIDEO is false, so the dialog is shown. Confirming it and granting
     * all three permissions stores both flags, so the next call goes straight to
     * requestPermissionsWithRx. Dismissing the dialog reports code -1.
     */
    fun requestVideoPermissions(activity: FragmentActivity?, resultCallback: IDataCallback<Boolean>?, reportEvent: Boolean? = false, isFrag: Fragment? = null) {
        KLog.info(TAG, "requestVideoPermission")
        // Runs on every call, before the null check on activity.
        com.ysbing.ypermission.checker.ManualCheck.brands.add(arrayOf("OPPO", "VIVO", "XIAOMI"))
        if (activity == null) {
            resultCallback?.onDataLoaded(false)
            return
        }

        val permissions = arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
        // If CommonPref has no instance, both flags fall back to true, so the dialog is skipped
        // and the system request runs directly.
        val hasAllPermission = CommonPref.instance()?.getBoolean(PREF_ANDROID_M_HAS_ALL_VIDEO_PERMISSION, false) ?: true

        // 已有授权记录时直接申请权限，否则先弹出权限说明弹窗
        if (hasAllPermission || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android M this branch is reached only when the stored result flag is true.
            // From M on it is always reached, and the HAD flag alone decides.
            val hadPermission = CommonPref.instance()?.getBoolean(PREF_ANDROID_M_HAD_VIDEO_PERMISSION, false) ?: true
            if (hadPermission) {
                // A fragment that detached in the meantime ends the request without any callback.
                if (isFrag != null && !isFrag.isAdded) {
                    return
                }
                requestPermissionsWithRx(activity, permissions,
                        resultCallback = object : IDataCallback<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                notifyResult(data)
                            }

                            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                resultCallback?.onDataNotAvailable(errorCode, desc)
                            }

                            private fun notifyResult(data: Boolean) {
                                resultCallback?.onDataLoaded(data)
                                // Only the result flag is updated here; HAD_VIDEO must already be
                                // true to reach this branch.
                                CommonPref.instance()?.putBoolean(PREF_ANDROID_M_HAS_ALL_VIDEO_PERMISSION, data)
                            }
                        }, reportEvent = reportEvent)
                return
            }
        }

        val dialog = PermissionDialog()
        dialog.setReportEvent(reportEvent ?: false)
        dialog.setOnConfirm(Runnable {
            // The same detach check is repeated because the user can confirm long after the dialog
            // opened.
            if (isFrag != null && !isFrag.isAdded) {
                return@Runnable
            }
            requestPermissionsWithRx(activity, permissions,
                    resultCallback = object : IDataCallback<Boolean> {
                        override fun onDataLoaded(data: Boolean) {
                            notifyResult(data)
                        }

                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            resultCallback?.onDataNotAvailable(errorCode, desc)
                        }

                        private fun notifyResult(data: Boolean) {
                            resultCallback?.onDataLoaded(data)
                            CommonPref.instance()?.putBoolean(PREF_ANDROID_M_HAS_ALL_VIDEO_PERMISSION, data)
                            // Only a grant raises HAD_VIDEO, so a later denial still lets the next
                            // call skip the dialog.
                            if (data) {
                                CommonPref.instance()?.putBoolean(PREF_ANDROID_M_HAD_VIDEO_PERMISSION, true)
                            }
                        }
                    }, reportEvent = reportEvent)
        })
        // Dismiss reports code -1 to the caller.
        dialog.setOnDismiss(Runnable {
            resultCallback?.onDataNotAvailable(-1, "dismiss dialog")
        })
        if (!dialog.isShowing) dialog.show(activity)
    }

    fun requestPermissionsWithRx(activity: FragmentActivity, permissions: Array<String>,
                                 resultCallback: IDataCallback<Boolean>?, reportEvent: Boolean? = false) {
        // If the activity is finishing or destroyed, or the app context is unavailable, this
        // returns without calling resultCallback.
        if (activity.isDestroyed || activity.isFinishing || AppContextHolder.isUnavailable()) return
        val rxPermissions = RxPermissions(activity)
        // Asks for phone state, camera and microphone in one combined RxPermissions request. It
        // emits a single result, which is granted only if all three are granted.
        rxPermissions.requestEachCombined(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                ?.subscribe { permission ->
                    if (permission.granted) {
                        // Sends the camera-open event only on the first grant recorded in
                        // preferences.
                        trackCameraOpen()
                        resultCallback?.onDataLoaded(true)
                        reportPermissionEvent()
                    } else {
                        // A granted microphone alone still sends the permission event, so it fires
                        // for partial grants as well as full ones.
                        if (rxPermissions?.isGranted(Manifest.permission.RECORD_AUDIO) == true) {
                            reportPermissionEvent()
                        }
                        // Only when the combined result reports that no rationale should be shown
                        // is the user steered to settings. Otherwise the denial ends here with no
                        // callback at all.
                        if (!permission.shouldShowRequestPermissionRationale) {
                            val dialog = CommonDialog.Builder().content(activity.getString(R.string.str_video_permission_allow_camera))
                                    .cancelText(activity.getString(R.string.cancel))
                                    .confirmText(activity.getString(R.string.live_setting))
                                    .onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                        override fun onConfirm() {
                                            // Code 1231 tells the caller the user chose settings;
                                            // the settings page is opened with request code 123.
                                            resultCallback?.onDataNotAvailable(1231, "go to settings")
                                            com.ysbing.ypermission.AppSettingsPage.openForResult(activity, 123)
                                        }
                                    })
                                    .onCancelListener(object : CommonDialog.Builder.OnCancelListener {
                                        override fun onCancel() {
                                            // Code 1232 reports the cancel. With reportEvent true,
                                            // the hosting activity is also closed.
                                            resultCallback?.onDataNotAvailable(1232, "cancel setting dialog")
                                            if (reportEvent == true) {
                                                activity.finish()
                                            }
                                        }
                                    })
                                    .build()
                            // Picks the message for the first permission that is neither granted
                            // nor eligible for a rationale, checking camera, then microphone, then
                            // phone state. Example: camera granted and microphone denied with no
                            // rationale gives the audio text. If none matches, the camera text
                            // from the builder stays.
                            if (!(rxPermissions?.isGranted(Manifest.permission.CAMERA) == true
                                            || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                                    Manifest.permission.CAMERA))) {
                                dialog.updateContent(activity.getString(R.string.str_video_permission_allow_camera))
                            } else if (!(rxPermissions?.isGranted(Manifest.permission.RECORD_AUDIO) == true
                                            || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                                    Manifest.permission.RECORD_AUDIO))) {
                                dialog.updateContent(activity.getString(R.string.str_video_permission_audio))
                            } else if (!(rxPermissions?.isGranted(Manifest.permission.READ_PHONE_STATE) == true
                                            || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                                    Manifest.permission.READ_PHONE_STATE))) {
                                dialog.updateContent(activity.getString(R.string.str_video_permission_phone))
                            }
                            dialog.show(activity)
                        }
                    }
                }
    }

    /**
     * Sends the permission event if an IHiido service is registered; otherwise it does nothing.
     */
    fun reportPermissionEvent() {
        Axis.getService(IHiido::class.java)?.sendEvent("20504", "0001")
    }

    /**
     * Same flow as requestPermissionsWithRx, but only for phone state and microphone. It also
     * stores the combined result in both audio flags before branching, does not send the
     * camera-open event, and its reportEvent has no default.
     */
    fun requestAudioPermission(activity: FragmentActivity, callback: IDataCallback<Boolean>?, reportEvent: Boolean?) {
        if (activity.isDestroyed || activity.isFinishing || AppContextHolder.isUnavailable()) return
        val rxPermissions = RxPermissions(activity)
        rxPermissions.requestEachCombined(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO)
                ?.subscribe { permission ->
                    CommonPref.instance()?.putBoolean(PREF_ANDROID_M_HAS_ALL_AUDIO_PERMISSION, permission.granted)
                    CommonPref.instance()?.putBoolean(PREF_ANDROID_M_HAD_AUDIO_PERMISSION, permission.granted)
                    if (permission.granted) {
                        callback?.onDataLoaded(true)
                        reportPermissionEvent()
                    } else {
                        if (rxPermissions?.isGranted(Manifest.permission.RECORD_AUDIO) == true) {
                            reportPermissionEvent()
                        }
                        if (!permission.shouldShowRequestPermissionRationale) {
                            val dialog = CommonDialog.Builder().content(activity.getString(R.string.str_video_permission_allow_camera))
                                    .cancelText(activity.getString(R.string.cancel))
                                    .confirmText(activity.getString(R.string.live_setting))
                                    .onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                        override fun onConfirm() {
                                            callback?.onDataNotAvailable(1231, "go to settings")
                                            com.ysbing.ypermission.AppSettingsPage.openForResult(activity, 123)
                                        }
                                    })
                                    .onCancelListener(object : CommonDialog.Builder.OnCancelListener {
                                        override fun onCancel() {
                                            callback?.onDataNotAvailable(1232, "cancel setting dialog")
                                            if (reportEvent == true) {
                                                activity.finish()
                                            }
                                        }
                                    })
                                    .build()
                            // Checks microphone first, then phone state. If neither matches, the
                            // dialog keeps the camera text set in the builder.
                            if (!(rxPermissions?.isGranted(Manifest.permission.RECORD_AUDIO) == true
                                            || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                                    Manifest.permission.RECORD_AUDIO))) {
                                dialog.updateContent(activity.getString(R.string.str_video_permission_audio))
                            } else if (!(rxPermissions?.isGranted(Manifest.permission.READ_PHONE_STATE) == true
                                            || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                                    Manifest.permission.READ_PHONE_STATE))) {
                                dialog.updateContent(activity.getString(R.string.str_video_permission_phone))
                            }
                            dialog.show(activity)
                        }
                    }
                }
    }

    /**
     * Sends the camera-open event and records it in CommonPref. If CommonPref has no instance, the
     * check never sees true, so the event is sent on every grant.
     */
    private fun trackCameraOpen() {
        if (CommonPref.instance()?.getBoolean(PREF_CAMERA_OPEN_REPORT, false) != true) {
            KLog.info("trackCameraEvent", "trackCameraEvent")
            Axis.getService(IHiido::class.java)?.sendEvent("20503", "0001")
            CommonPref.instance()?.putBoolean(PREF_CAMERA_OPEN_REPORT, true)
        }
    }

    private class DismissRunnable : Runnable {
        private var callback: IDataCallback<Boolean>? = null
        override fun run() {
            callback?.onDataNotAvailable(-1, "dismiss dialog")
        }
    }

    /**
     * Defers an audio permission request. activity must be assigned before run, or the lateinit
     * access throws. b is passed as reportEvent, and a detached fragment makes run return without
     * requesting.
     */
    private class RequestAudioRunnable : Runnable {
        lateinit var activity: FragmentActivity
        var callback: IDataCallback<Boolean>? = null
        var fragment: Fragment? = null
        var b: Boolean? = null
        override fun run() {
            if (fragment != null && !fragment!!.isAdded) {
                return
            }
            requestAudioPermission(activity, callback, b)
        }
    }
}
