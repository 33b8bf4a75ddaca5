package com.dorvarex.girgir.revenue.util

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.jxenternet.honeylove.R

/** Dialogs of the revenue broadcasts. */
object RevenueDialogHelper {

    /** A charge that the store took but the account will only get later. */
    fun showAccountDelayDialog(activity: Activity) {
        CommonDialog.Builder()
            .title(activity.getString(R.string.revenue_tips))
            .content(activity.getString(R.string.revenue_account_delay))
            .singleButton(true)
            .confirmText(activity.getString(R.string.ok))
            .build()
            .show(activity as? FragmentActivity)
    }
}
