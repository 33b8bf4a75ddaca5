package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.entity.Msg
import tv.athena.core.axis.Axis

/** A failed gift message was sent again once its gift went out: the stats hear of it. */
internal class OnGiftSentCallback : (Msg) -> Unit {
    override fun invoke(msg: Msg) {
        Axis.getService(IHiido::class.java)?.sendEvent("20606", "0005", "1", msg.uuid)
    }
}
