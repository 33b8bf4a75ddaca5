/*
 * Keeps at most one loading dialog per activity in a weak map. showLoading reuses or creates that
 * dialog and shows it. If given a timeout, it also posts a close tagged with the dialog.
 * dismissLoading removes the entry, cancels any pending closes and dismisses the dialog. Each
 * alias below does the same as showLoading without a timeout, or the same as dismissLoading.
 */
package com.dorvarex.girgir.framework.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.ProgressBar
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * One spinning loading dialog per activity. A context that is not an activity uses the top
 * activity. With a timeout the dialog closes itself after that many milliseconds.
 */
object DialogHelper {
    /**
     * The weak keys let a destroyed activity be collected. The value is weak as well, so a dialog
     * held nowhere else can be collected, and the next showLoading then makes a new one.
     */
    private val dialogs = WeakHashMap<Activity, WeakReference<Dialog>>()
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * findActivity already falls back to the top activity. A plain Activity context is used only
     * when that fallback yields no FragmentActivity.
     */
    private fun activityOf(context: Context?): Activity? =
        BaseDialog.findActivity(context) ?: context as? Activity

    fun showLoading(context: Context?, timeoutMs: Long = 0L) {
        val activity = activityOf(context) ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        val dialog = dialogs[activity]?.get() ?: Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Not cancelable, so back presses do not close it; only dismissLoading or a timeout
            // does.
            setCancelable(false)
        }.also { dialogs[activity] = WeakReference(it) }
        if (!dialog.isShowing) dialog.show()
        // The dialog is the token, so dismissLoading can cancel these posts. Repeated calls each
        // post their own close, and the earliest one to fire closes the dialog.
        if (timeoutMs > 0) handler.postAtTime({ dismissLoading(activity) }, dialog, SystemClock.uptimeMillis() + timeoutMs)
    }

    fun showLoading(context: Context?, timeoutMs: Int) = showLoading(context, timeoutMs.toLong())

    fun dismissLoading(context: Context?) {
        val activity = activityOf(context) ?: return
        // Removing the entry means the next showLoading builds a fresh Dialog.
        val dialog = dialogs.remove(activity)?.get() ?: return
        handler.removeCallbacksAndMessages(dialog)
        // For a destroyed activity the dialog is not dismissed; it is only dropped from the map.
        if (dialog.isShowing && !activity.isDestroyed) dialog.dismiss()
    }

    fun show(context: Context?) = showLoading(context)

    fun showLoadingDialog(context: Context?) = showLoading(context)

    fun showDialog(context: Context?) = showLoading(context)

    fun hideLoading(context: Context?) = dismissLoading(context)

    fun hideLoadingDialog(context: Context?) = dismissLoading(context)

    fun dismiss(context: Context?) = dismissLoading(context)
}
