/*
 * Shows the prize text of a first-charge unicast in a one-button dialog titled with the
 * first-charge award string.
 */
package com.dorvarex.girgir.revenue.pay.wallet.dialogs

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.girgir.proto.nano.FindYouMission
import com.jxenternet.honeylove.R

/**
 * Tells the user what the first charge won (the unicast's prize text).
 */
class FirstChargeAwardDialog private constructor(private val award: FindYouMission.FirstChargeUniCast) {

    /**
     * The activity is cast to FragmentActivity for show; any other kind of activity is passed on
     * as null.
     */
    fun show(activity: Activity) {
        CommonDialog.Builder()
            .title(activity.getString(R.string.revenue_first_charge_award))
            .content(award.prizeToast)
            .singleButton(true)
            .confirmText(activity.getString(R.string.confirm))
            .build()
            .show(activity as? FragmentActivity)
    }

    companion object {
        /**
         * The constructor is private, so this is the only way the unicast comes in.
         */
        @JvmStatic
        fun newInstance(award: FindYouMission.FirstChargeUniCast) = FirstChargeAwardDialog(award)
    }
}
