/*
 * Asks for runtime permissions, optionally behind a confirm dialog, and reports the outcome to a
 * single registered Callback. A caller first calls registerCallback, then checkPermission or
 * checkPermissionWithText. Those skip straight to onSuccess when the permissions are granted and a
 * stored acceptance flag is set. Otherwise, depending on a remote config switch, they either show
 * a dialog first or store the flag and request at once. PermissionUtil later calls back into
 * hasPermission or noPermission. The callback and owner are shared state that is cleared when the
 * owner is destroyed, so results arriving with nothing registered are only logged.
 */
package com.dorvarex.girgir.commonresource.util

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import android.app.Activity
import android.content.pm.PackageManager
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import tv.athena.klog.api.KLog
import tv.athena.util.pref.CommonPref
import tv.athena.util.AppContext

object PermissionDialogUtil : PermissionUtil.OnPermissionResult {
    /**
     * Passed to every request; the result handlers below only log the request code, so any result
     * delivered to this listener reaches the callback.
     */
    private const val CODE_REQUEST_PERMISSION = 100222
    /**
     * Only one owner and callback are held at a time; a new registration replaces the old one.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    private var callback: Callback? = null
    /**
     * Clears the registration on ON_DESTROY so the object stops holding a destroyed activity and
     * its callback.
     */
    private val lifecycleObserver = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    KLog.i(
                        "PermissionDialogUtil",
                        "lifecycle -> unRegisterPermissionCallback()"
                    )
                    unregisterCallback()
                }
                else -> Unit
            }
        }
    }

    /**
     * onSuccess fires on a granted result or when already granted and accepted; onCancel on a
     * dialog cancel or a plain denial; onNeverAskAgain on a denial with never-ask-again set.
     */
    interface Callback {
        fun onSuccess()

        fun onCancel()

        fun onNeverAskAgain()
    }

    /**
     * A destroyed owner is ignored, and nothing is registered for it.
     */
    fun registerCallback(owner: FragmentActivity, callback: Callback) {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
            KLog.i("PermissionDialogUtil", "registerPermissionCallback()")
            // Drops the previous owner's observer and the result listener before the new pair is
            // stored and registered again.
            unregisterCallback()
            this.callback = callback
            this.lifecycleOwner = owner
            this.lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
            PermissionUtil.getInstance().registerPermissionResult(this)
        }
    }

    /**
     * With nothing registered this still unregisters the listener and leaves both fields null.
     */
    fun unregisterCallback() {
        KLog.i("PermissionDialogUtil", "unRegisterPermissionCallback()")
        callback = null
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner = null
        PermissionUtil.getInstance().unregisterPermissionResult(this)
    }

    /**
     * 动态进行权限的获取
     */
    fun checkPermission(
        activity: FragmentActivity,
        permission: Array<String>,
        @StringRes titleId: Int = R.string.permission_dialog_title,
        @StringRes contentId: Int = R.string.permission_dialog_content,
        @StringRes cancelId: Int = R.string.permission_dialog_cancel,
        @StringRes confirmId: Int = R.string.permission_dialog_confirm
    ) {
        // 判断是否已经授权
        val hasGrantedAndAccepted = hasGrantedAndAccepted(*permission)
        // Being granted is not enough: if CAMERA is granted but its acceptance flag was never
        // stored, this falls through to the dialog or the direct request.
        when {
            hasGrantedAndAccepted -> {
                callback?.onSuccess()
            }

            isLegalSwitchOn() -> {
                // A resource id of 0 yields an empty string instead of a lookup.
                val title = if (titleId == 0) "" else ResUtil.getString(titleId)
                val content = if (contentId == 0) "" else ResUtil.getString(contentId)
                val cancelText = if (cancelId == 0) "" else ResUtil.getString(cancelId)
                val confirmText = if (confirmId == 0) "" else ResUtil.getString(confirmId)
                showLegalDialog(activity, permission, title, content, cancelText, confirmText)
                KLog.i("PermissionDialogUtil", "permission show legal style")
            }

            else -> {
                // With the switch off, the flag is stored and the system request runs with no
                // dialog.
                markAcceptedAndRequest(activity, permission)
                KLog.i("PermissionDialogUtil", "permission show illegal style")
            }
        }
    }

    /**
     * Same flow as checkPermission, but title and content are given as literal text, and the
     * chosen branch is not logged.
     */
    fun checkPermissionWithText(
        activity: FragmentActivity,
        permission: Array<String>,
        title: String,
        content: String,
        @StringRes cancelId: Int = R.string.permission_dialog_cancel,
        @StringRes confirmId: Int = R.string.permission_dialog_confirm
    ) {
        // 判断是否已经授权
        val hasGrantedAndAccepted = hasGrantedAndAccepted(*permission)
        when {
            hasGrantedAndAccepted -> {
                callback?.onSuccess()
            }

            isLegalSwitchOn() -> {
                val cancelText = if (cancelId == 0) "" else ResUtil.getString(cancelId)
                val confirmText = if (confirmId == 0) "" else ResUtil.getString(confirmId)
                showLegalDialog(activity, permission, title, content, cancelText, confirmText)
            }

            else -> {
                markAcceptedAndRequest(activity, permission)
            }
        }
    }

    private fun isLegalSwitchOn(): Boolean {
        return AppConfigV2.getBoolean(AppConfigKey.PERMISSION_LEGAL_SWITCH)
    }

    /**
     * Needs at least one permission, since the flag key reads permission[0].
     */
    private fun hasGrantedAndAccepted(vararg permission: String): Boolean {
        val hasGranted = permission.all {
            ContextCompat.checkSelfPermission(
                AppContext.getContext(),
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
        // The flag key uses only the first permission, so for several permissions one flag stands
        // for all of them. A null preference instance counts as not accepted.
        val hasAccepted = CommonPref.instance()?.getBoolean("hasAcceptDialog" + permission[0], false)
            ?: false
        return hasGranted && hasAccepted
    }

    /**
     * No request is made and no flag is stored on cancel, so the next check shows this dialog
     * again.
     */
    private fun showLegalDialog(
        activity: FragmentActivity,
        permission: Array<String>,
        title: String,
        content: String,
        cancelText: String,
        confirmText: String
    ) {
        CommonDialog.Builder()
            .setTitle(title)
            .setContent(content)
            .setCancelText(cancelText)
            .setConfirmText(confirmText)
            .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    callback?.onCancel()
                    ToastUtil.showToast(R.string.permission_not_granted)
                }
            })
            .setCancelable(false)
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    // Confirming records acceptance and then starts the system request.
                    markAcceptedAndRequest(activity, permission)
                }
            })
            .build()
            .show(activity)
    }

    private fun markAcceptedAndRequest(
        activity: FragmentActivity,
        permission: Array<String>
    ) {
        // The flag is written before the result is known and stays true after a denial. Later
        // checks still fail on grant status and go through the dialog again.
        CommonPref.instance()?.putBoolean("hasAcceptDialog" + permission[0], true)
        PermissionUtil.getInstance().requestPermissions(activity, CODE_REQUEST_PERMISSION, true, *permission)
    }

    override fun hasPermission(requestCode: Int) {
        KLog.i("PermissionDialogUtil", "hasPermission() requestCode: $requestCode")
        // Only reaches the caller if a callback is still registered.
        callback?.onSuccess()
    }

    override fun noPermission(requestCode: Int, neverAskAgain: Boolean) {
        KLog.i(
            "PermissionDialogUtil",
            "noPermission() requestCode: $requestCode, neverAskAgain: $neverAskAgain"
        )
        // A never-ask-again denial shows no toast, leaving the caller free to follow with
        // showSettingsDialog or a similar dialog.
        if (neverAskAgain) {
            callback?.onNeverAskAgain()
        } else {
            callback?.onCancel()
            ToastUtil.showToast(R.string.permission_not_granted)
        }
    }

    /**
     * Confirm-only dialog whose button opens this app's settings page; the content string is
     * formatted with one argument.
     */
    fun showSettingsDialog(activity: Activity) {
        CommonDialog.Builder()
            .setTitle(ResUtil.getString(R.string.permission_dialog_title_settings))
            .setContent(
                activity.getString(
                    R.string.permission_dialog_content_settings,
                    "蜜蜜爱"
                )
            )
            .setConfirmText(ResUtil.getString(R.string.common_confirm))
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    PermissionUtil.gotoAppSettings(activity, AppContext.getContext().packageName)
                }
            })
            .setConfirmOnly(true)
            .build()
            .show(activity)
    }

    /**
     * Same behavior as showSettingsDialog, differing only in its title and content strings.
     */
    fun showRationaleDialog(activity: Activity) {
        CommonDialog.Builder()
            .setTitle(ResUtil.getString(R.string.permission_dialog_title_rationale))
            .setContent(
                activity.getString(
                    R.string.permission_dialog_content_rationale,
                    "蜜蜜爱"
                )
            )
            .setConfirmText(ResUtil.getString(R.string.common_confirm))
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    PermissionUtil.gotoAppSettings(activity, AppContext.getContext().packageName)
                }
            })
            .setConfirmOnly(true)
            .build()
            .show(activity)
    }

    /**
     * Also leads to app settings, but its content string takes no format argument.
     */
    fun showDeniedDialog(activity: Activity) {
        CommonDialog.Builder()
            .setTitle(ResUtil.getString(R.string.permission_dialog_title_denied))
            .setContent(ResUtil.getString(R.string.permission_dialog_content_denied))
            .setConfirmText(ResUtil.getString(R.string.common_confirm))
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    PermissionUtil.gotoAppSettings(activity, AppContext.getContext().packageName)
                }
            })
            .setConfirmOnly(true)
            .build()
            .show(activity)
    }
}
