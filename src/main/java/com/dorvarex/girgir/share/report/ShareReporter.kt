/*
 * Sends the given count as a statistics event, only if the statistics service is registered.
 */
package com.dorvarex.girgir.share.report

import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.Axis

object ShareReporter {
    fun reportCount(count:Int) {
        Axis.getService(IHiido::class.java)?.sendEvent("30301","0004",count.toString())
    }
}
