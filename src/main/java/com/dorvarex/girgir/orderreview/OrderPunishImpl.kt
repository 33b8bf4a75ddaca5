package com.dorvarex.girgir.orderreview

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import tv.athena.klog.api.KLog

/** Shows order-review punish notices; no pending notice is kept on this side, so init only logs. */
class OrderPunishImpl : IOrderPunish {

    override fun init() {
        KLog.i("OrderPunish", "init")
    }

    override fun showNoticeDialog(content: String, activity: Activity) {
        CommonDialog.Builder().content(content).onlyConfirm(true).cancelable(false).build()
            .show(activity as? FragmentActivity)
    }
}
