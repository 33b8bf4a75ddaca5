/*
 * Wraps the girgirNotice server's firstOpenAfterInstall call. It sends an empty request through
 * ProtocolService and relays the answer to an IDataCallback with no thread switch. Code 0 hands on
 * the whole response. Any other code, or a transport failure, goes to onDataNotAvailable, and the
 * outcome is logged either way.
 */
package com.dorvarex.girgir.push

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.GirgirNotice
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** Push RPCs of the girgirNotice server. */
object PushRepository {

    private const val TAG = "PushRepository"

    /** Tells the server the app was opened for the first time after install; code 0 is success. */
    fun getFirstOpenAfterInstall(callback: IDataCallback<GirgirNotice.FirstOpenAfterInstallResp>) {
        ProtocolService.sendRequest(
            ProtocolRequest().apply {
                setServerName("girgirNotice")
                setFunctionName("firstOpenAfterInstall")
                setReqParam(GirgirNotice.FirstOpenAfterInstallReq())
            },
            object : ProtocolService.CallBack<GirgirNotice.FirstOpenAfterInstallResp> {
                override fun get(): GirgirNotice.FirstOpenAfterInstallResp = GirgirNotice.FirstOpenAfterInstallResp()

                override fun onMessageSuccess(response: MessageResponse<GirgirNotice.FirstOpenAfterInstallResp>) {
                    val rsp = response.message
                    KLog.i(TAG, "firstOpenAfterInstall code=${rsp.code} message=${rsp.message}")
                    // A nonzero code carries the server's own message to the caller.
                    if (rsp.code == 0) callback.onDataLoaded(rsp) else callback.onDataNotAvailable(rsp.code, rsp.message)
                }

                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    KLog.i(TAG, "firstOpenAfterInstall fail $errorCode")
                    // A transport failure reports the ServiceFailResult's resultCode and
                    // description instead of a server code.
                    callback.onDataNotAvailable(errorCode.resultCode, errorCode.description)
                }
            })
    }
}
