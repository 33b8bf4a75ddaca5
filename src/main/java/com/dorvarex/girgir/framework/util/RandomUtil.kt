package com.dorvarex.girgir.framework.util

import java.util.Random
import tv.athena.klog.api.KLog
import tv.athena.util.common.SizeUtils

object RandomUtil {
    private val TAG = "GirGirMathUtil"

    fun getRandom(min: Int, max: Int): Int {
        return try {
            val ra = Random()
            val vmax = if (max < min) min + SizeUtils.dp2px(50f) else max
            // With min 10 and max 20, nextInt(11) + 10 lies in 10..20. A range too wide for Int
            // throws, so 0 is returned.
            ra.nextInt(vmax - min + 1) + min
        } catch (e: Exception) {
            KLog.error(TAG, "getRandom error,min:$min,max:$max", e)
            0
        }
    }
}
