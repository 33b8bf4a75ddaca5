/*
 * Sends an IHiido event when the dialog is cancelled. The confirm counterpart sends the same codes
 * with "0" last instead of "1".
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.Axis

class ClearHistoryCancelListener: CommonDialog.Builder.OnCancelListener {

    override fun onCancel() {
        Axis.getService(IHiido::class.java)?.sendEvent("51002", "0004", "1")
    }
}
