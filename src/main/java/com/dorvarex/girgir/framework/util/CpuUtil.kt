package com.dorvarex.girgir.framework.util

import android.os.Build

/** The device's CPU ABIs. */
object CpuUtil {
    /** The preferred ABI, e.g. "arm64-v8a". */
    fun getCpu(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

    fun getAbi(): String = getCpu()

    fun getCpuAbi(): String = getCpu()
}
