/*
 * Implements the update library's dialog hook. showUpdate builds an AlertDialog whose positive
 * button runs the library's download action, and the negative button just dismisses it.
 * showNoUpdate may show a toast instead.
 */
package com.dorvarex.girgir.update.impl

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.widget.Toast
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IUpdateDialog
import com.dorvarex.girgir.update.api.IUpdateCallBack
import com.dorvarex.girgir.update.util.UpdateUtils

/** Asks whether to download an available update; a manual check with no update says so in a toast. */
class UpdateDialog(val callback: IUpdateCallBack) : IUpdateDialog {

    override fun showUpdate(context: Context, entity: UpdateEntity, type: Int, download: () -> Unit) {
        // A non-activity context or a finishing activity cannot host the dialog, so the offer is
        // dropped silently and download is never called.
        if (context !is Activity || context.isFinishing) return
        AlertDialog.Builder(context)
            .setTitle("发现新版本 ${entity.versionName}")
            .setMessage(entity.updateContent)
            .setPositiveButton("立即更新") { _, _ -> download() }
            .setNegativeButton("以后再说", null)
            .show()
    }

    override fun showNoUpdate(context: Context, type: Int) {
        // Toasts only when type is 1 and UpdateUtils.shouldShowToast finds a live activity;
        // otherwise nothing is shown.
        if (type == 1 && UpdateUtils.shouldShowToast(context)) {
            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show()
        }
    }
}
