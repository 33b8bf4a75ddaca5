package com.dorvarex.girgir.video.videochat.util

import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.Axis

/** Reports the 1v1 call's device switches (1 = turned off, 2 = turned on) to Hiido. */
object PayPhoneExtendParser {
    fun reportLoudSpeakerOperate(state: Int) = report("0026", state)

    fun reportCameraOperate(state: Int) = report("0025", state)

    fun reportMicOperate(state: Int) = report("0024", state)

    private fun report(label: String, state: Int) {
        Axis.getService(IHiido::class.java)?.sendEvent("20603", label, state.toString())
    }

    /** The pay-phone part of an invite's extend JSON: who pays for the call (0 when not given). */
    data class PayPhoneExtend(val payerUid: Long = 0L)

    fun parse(extend: String): PayPhoneExtend =
        com.dorvarex.girgir.framework.util.JsonUtils.fromJson(extend, PayPhoneExtend::class.java) ?: PayPhoneExtend()
}
