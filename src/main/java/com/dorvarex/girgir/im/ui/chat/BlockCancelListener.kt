package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.Axis

/** Only logs an event; the block state is left as it was. */
class BlockCancelListener : CommonDialog.Builder.OnCancelListener {
    override fun onCancel() {
        Axis.getService(IHiido::class.java)?.sendEvent("51002", "0006", "1")
    }
}
