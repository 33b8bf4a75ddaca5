/*
 * Starts recording through the IMediaService found with Axis, using the page's activity as
 * context, lifecycle owner and FragmentActivity. Each AudioRecordResult it reports is turned into
 * a code and message and returned to the page through the JS callback.
 */
package com.dorvarex.girgir.jsmodule

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.mediaservice.api.AudioRecordResult
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import tv.athena.core.axis.Axis

internal class AudioRecordRunnable(
    private val module: UiModule,
    private val webApi: IJsSupportWebApi?,
    private val callback: IJsApiModule.IJSCallback?
) : Runnable {
    override fun run() {
        Axis.getService(IMediaService::class.java)?.getAudioRecord2Text(
            webApi?.activity,
            "float_buttle",
            3,
            webApi?.activity as FragmentActivity as LifecycleOwner,
            webApi?.activity as FragmentActivity,
            { it: AudioRecordResult ->
                val resultData = ResultData(0)
                // START_SUC gives code 0 and permission denial gives code 1. Any other result
                // keeps the ResultData built with 0 and sets no message, yet it still reaches the
                // callback below.
                when (it) {
                    AudioRecordResult.START_SUC -> {
                        resultData.code = 0
                        resultData.msg = "START_SUC"
                    }
                    AudioRecordResult.FAILED_FOR_PERMISSION_DENIED -> {
                        resultData.code = 1
                        resultData.msg = "FAILED_FOR_PERMISSION_DENIED"
                    }
                    else -> {
                    }
                }
                callback?.invokeCallback(UiModule.buildResult(module, resultData))
            }
        )
    }

}
