// Stand-in for the duowan app-update SDK (com.duowan.appupdatelib): the app's dialog for a check's answer.
package com.duowan.appupdatelib.listener

import android.content.Context
import com.duowan.appupdatelib.bean.UpdateEntity

interface IUpdateDialog {
    /** An update is available; calling [download] starts its download. */
    fun showUpdate(context: Context, entity: UpdateEntity, type: Int, download: () -> Unit)

    /** The check found no update; type 1 is a manual check. */
    fun showNoUpdate(context: Context, type: Int)
}
