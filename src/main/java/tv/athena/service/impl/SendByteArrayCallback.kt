/*
 * Completes a byte-array RPC sent by ServiceImpl. The raw response is unpacked into an IUnPack
 * taken from the caller's callback, and either the result or a parse failure goes back to that
 * callback. The send timing, whose key ServiceImpl started and passes in, is ended on every path.
 * A per-response unpack timing is also started on success and ended alongside it. Results end with
 * "0", unpack trouble with "UnPackFail", and transport failure with "RpcFail".
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.RPCTask.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IUnPack
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.UnpackResponse
import tv.athena.util.perf.PerfMonitor

internal class SendByteArrayCallback<K : IUnPack?> constructor(private val serverName:String,private val funcName:String,private val callback: IByteArrayCallback<K>,private val key:String,private val message: ByteArray) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, o: ResponseParam?) {
        handleResponse(requestId, o)
    }

    private fun handleResponse(requestId: Int, responseParam: ResponseParam?) {
        // Makes the unpack timing distinct per response; e.g. millis 1000, server svc, function fn
        // and request 12 give "1000_svc_fn_12".
        val perfKey = "${System.currentTimeMillis()}_${serverName}_${funcName}_$requestId"
        // Set once onMessageSuccess is about to run, so the catch block can tell a failure inside
        // the caller's handler from a failure while unpacking.
        var unpacked = false
        try {
            PerfMonitor.start(ServiceImpl.defaultScode, serverName+"_"+funcName+"_Ath_UnPack", perfKey)
            val result = callback.get()
            // A null response or payload is unpacked from an empty array. A null from
            // callback.get() throws at !! and is handled in the catch as an unpack failure.
            if (result!!.unPack(responseParam?.mResponseData ?: byteArrayOf())) {
                unpacked = true
                callback.onMessageSuccess(
                    UnpackResponse(
                        responseParam?.mBusinessContext ?: "",
                        responseParam?.mResCode ?: -1,
                        responseParam?.mResMsg ?: "",
                        responseParam?.mServerName ?: "",
                        responseParam?.mFuncName ?: "",
                        result,
                        responseParam?.mServerHeaders ?: mapOf()
                    )
                )
                PerfMonitor.end(ServiceImpl.defaultScode, perfKey, "0")
                PerfMonitor.end(ServiceImpl.defaultScode, key, "0")
            } else {
                // A false return from unPack is reported as TYPE_PARSE_FAIL with zero sdk and
                // server codes.
                PerfMonitor.end(ServiceImpl.defaultScode, perfKey, "UnPackFail")
                PerfMonitor.end(ServiceImpl.defaultScode, key, "UnPackFail")
                callback.onMessageFail(
                    ServiceFailResult(
                        0, 0,
                        ServiceFailResult.FailType.TYPE_PARSE_FAIL,
                        "Parse message fail.msg: $message",
                        requestId
                    )
                    , Exception("parse result is false.")
                )
            }
        } catch (e: Exception) {
            // Every Exception is caught here, including one thrown inside onMessageSuccess. In
            // that case it is only logged and both timings end with "0".
            if (unpacked) {
                KLog.e("ServiceImpl", "onMessageSuccess fail", e)
                PerfMonitor.end(ServiceImpl.defaultScode, perfKey, "0")
                PerfMonitor.end(ServiceImpl.defaultScode, key, "0")
                return
            }
            // Reached for exceptions from get() or unPack, since unpacked is still false then.
            KLog.e("ServiceImpl", "unpack fail", e)
            PerfMonitor.end(ServiceImpl.defaultScode, perfKey, "UnPackFail")
            PerfMonitor.end(ServiceImpl.defaultScode, key, "UnPackFail")
            callback.onMessageFail(
                ServiceFailResult(
                    0, 0,
                    ServiceFailResult.FailType.TYPE_PARSE_FAIL,
                    "Parse message fail.msg: $message",
                    requestId
                )
                , e
            )
        }
    }

    override fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e("ServiceImpl", "requestId: $requestId, resultCode: $resultCode srvResCode: $srvResCode", ex)
        // Only the send timing exists on this path, because the unpack timing is started only in
        // onSuccess.
        PerfMonitor.end(ServiceImpl.defaultScode, key, "RpcFail")
        callback.onMessageFail(ServiceFailResult(resultCode,srvResCode, 0, ex?.message ?: "", requestId), ex)
    }
}
