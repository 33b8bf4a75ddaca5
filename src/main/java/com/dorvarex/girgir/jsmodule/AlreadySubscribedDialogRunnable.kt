/*
 * Shows a dialog on the given activity whose title comes from a raw string resource id; it has
 * only a confirm button and cannot be dismissed by cancelling.
 */
package com.dorvarex.girgir.jsmodule

import android.app.Activity
import com.dorvarex.girgir.R
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues

internal class AlreadySubscribedDialogRunnable(private val activity: Activity) : Runnable {

    override fun run() {
        CommonDialog.Builder().title(ResourceValues.getString(2131691677))
                .confirmText(ResourceValues.getString(R.string.confirm))
                .onlyConfirm(true)
                .cancelable(false).build().show(activity)
    }

}
