// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the statistics hook the app hands to the SDK.
package com.yy.mobile.framework.revenuesdk.baseapi.reporter

import android.content.Context

interface IReporter {
    fun reportReturnCode(scode: Int, uri: String?, timeConsumption: Long, code: String?)
    fun reportCount(scode: Int, uri: String?, countName: String?, count: Long)
    fun reportCount(scode: Int, uri: String?, countName: String?, count: Long, times: Int)
    fun reportStatisticContent(act: String, map: Map<String, String>)
    fun getHidoDeviceId(context: Context): String?
}
