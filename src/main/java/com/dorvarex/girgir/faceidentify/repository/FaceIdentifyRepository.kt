/*
 * Wraps four girgirUser protocol calls behind one generic send helper. Each call names the
 * function and passes an empty request, a factory for the empty response, a way to read code and
 * message from the response, and the callback's two methods. send logs every answer and routes it
 * to onResult only when the code is 0, otherwise to onFail, which also receives transport
 * failures.
 */
package com.dorvarex.girgir.faceidentify.repository

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * Face identify requests (girgirUser server): the user's identification state, the page, the result and the
 * photos handed in for review. A non-zero answer code counts as a failure.
 */
object FaceIdentifyRepository {
    private const val TAG = "FaceIdentifyRepository"
    private const val SERVER = "girgirUser"

    /** The identification state: 0 none, 1 identified, 2 failed, 3 reviewing. */
    fun queryFaceIdentify(callback: IDataCallback<Int>) {
        // Sends the same request as getIdentificationResultReq, but only the status field reaches
        // the callback.
        send("getIdentificationResult", GirgirUser.GetIdentificationResultReq(), { GirgirUser.GetIdentificationResultResp() },
            { it.code to it.message }, callback::onDataNotAvailable) { callback.onDataLoaded(it.status) }
    }

    fun getIdentificationPageReq(callback: IDataCallback<GirgirUser.GetIdentificationPageResp>) {
        send("getIdentificationPage", GirgirUser.GetIdentificationPageReq(), { GirgirUser.GetIdentificationPageResp() },
            { it.code to it.message }, callback::onDataNotAvailable, callback::onDataLoaded)
    }

    fun getIdentificationResultReq(callback: IDataCallback<GirgirUser.GetIdentificationResultResp>) {
        send("getIdentificationResult", GirgirUser.GetIdentificationResultReq(), { GirgirUser.GetIdentificationResultResp() },
            { it.code to it.message }, callback::onDataNotAvailable, callback::onDataLoaded)
    }

    fun identificationPhotoReq(photoUrls: List<String>, callback: IDataCallback<GirgirUser.IdentificationPhotoResp>) {
        send("identificationPhoto", GirgirUser.IdentificationPhotoReq().apply { this.photoUrls = photoUrls.toTypedArray() },
            { GirgirUser.IdentificationPhotoResp() }, { it.code to it.message }, callback::onDataNotAvailable, callback::onDataLoaded)
    }

    private fun <T : MessageNano> send(functionName: String, req: MessageNano, empty: () -> T, codeOf: (T) -> Pair<Int, String>,
                                       onFail: (Int, String) -> Unit, onResult: (T) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = SERVER
            this.functionName = functionName
            reqParam = req
        }, object : ProtocolService.CallBack<T> {
            // get supplies a new empty response from the factory each time it is called, typed as
            // T for the protocol layer.
            override fun get(): T = empty()

            override fun onMessageSuccess(response: MessageResponse<T>) {
                val (code, message) = codeOf(response.message)
                KLog.i(TAG, "$functionName answered $code $message")
                // For example, code 0 hands the whole response to onResult, while code 5 with
                // message "busy" calls onFail(5, "busy") and skips onResult.
                if (code == 0) onResult(response.message) else onFail(code, message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.e(TAG, "$functionName failed ${errorCode.code} ${errorCode.message}")
                // Transport failures take the same onFail path as server codes, so the callback
                // alone cannot tell them apart.
                onFail(errorCode.code, errorCode.message)
            }
        })
    }
}
