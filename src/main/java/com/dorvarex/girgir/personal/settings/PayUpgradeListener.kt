/*
 * Sends a click to the PAY_UPGRADE URI through the URI service that Axis provides, and does
 * nothing if that service is absent.
 */
package com.dorvarex.girgir.personal.settings

import android.view.View
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import tv.athena.core.axis.Axis

object PayUpgradeListener: View.OnClickListener {
    override fun onClick(v: View?) {
        Axis.getService(IUriService::class.java)?.
                handlerUri(GirgirUriConstant.PAY_UPGRADE.value)
    }
}
