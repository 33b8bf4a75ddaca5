/*
 * Handles clicks on the empty view's retry button: it posts an AllSessionPageSelectEvent on the
 * Sly bus and sends a statistics event through IHiido.
 */
package com.dorvarex.girgir.im.ui.session

import android.view.View

import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.event.AllSessionPageSelectEvent

import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

internal object RetryClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Sly.sendMessage(AllSessionPageSelectEvent())
        Axis.getService(IHiido::class.java)?.sendEvent("30201", "0001")
    }
}
