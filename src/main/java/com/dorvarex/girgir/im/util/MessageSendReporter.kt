package com.dorvarex.girgir.im.util

import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.Axis

/** Reports chat sends and avatar taps to the stats service. */
object MessageSendReporter {

    /** A topic template send: [result] 1 success, 2 failure; [type] 1 text, 2 media. */
    fun report(result: Int, type: Int) {
        Axis.getService(IHiido::class.java)?.sendEvent("20609", "0002", result.toString(), type.toString())
    }

    /** My own avatar in the chat was tapped. */
    fun reportSelf() {
        Axis.getService(IHiido::class.java)?.sendEvent("20603", "0034", "1")
    }

    /** The peer's avatar in the chat was tapped. */
    fun reportTarget() {
        Axis.getService(IHiido::class.java)?.sendEvent("20603", "0034", "2")
    }
}
