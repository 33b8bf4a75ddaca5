/*
 * Completes a protobuf-nano RPC. The response bytes are merged into the message instance supplied
 * by the callback's get(), and the parsed message is delivered in a MessageResponse. Timings
 * follow the other send callbacks: a per-response unpack timing plus the send timing started by
 * ServiceImpl end with "0" or "UnPackFail". On transport failure only the send timing ends, with
 * "RpcFail".
 */
package tv.athena.service.impl

import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.RPCTask.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.perf.PerfMonitor

internal class SendMessageCallback<T : MessageNano?> constructor(private val serverName:String,private val funcName:String,private val callback: IMessageCallback<T>,private val key:String,private val message: MessageNano) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, o: ResponseParam?) {
        handleResponse(requestId, o)
    }

    private fun handleResponse(requestId: Int, responseParam: ResponseParam?) {
        val perfKey = "${System.currentTimeMillis()}_${serverName}_${funcName}_$requestId"
        try {
            PerfMonitor.start(ServiceImpl.defaultScode, serverName+"_"+funcName+"_Ath_UnPack", perfKey)
            val nano = callback.get()
            // mergeFrom fills the instance returned by get() and returns that same instance. A
            // null response merges an empty array, which leaves its fields as they were.
            val data = MessageNano.mergeFrom(nano
                , responseParam?.mResponseData ?: byteArrayOf()
            )
            callback.onMessageSuccess(
                MessageResponse(
                    responseParam?.mBusinessContext ?: "",
                    responseParam?.mResCode ?: -1,
                    responseParam?.mResMsg ?: "",
                    responseParam?.mServerName ?: "",
                    responseParam?.mFuncName ?: "",
                    data,
                    responseParam?.mServerHeaders ?: mapOf()
                )
            )
            PerfMonitor.end(ServiceImpl.defaultScode, perfKey, "0")
            PerfMonitor.end(ServiceImpl.defaultScode, key, "0")
        } catch (e: InvalidProtocolBufferNanoException) {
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
        KLog.e("ServiceImpl", "requestId: $requestId, resultCode: $resultCode srvResCode:$srvResCode", ex)
        // Only the send timing exists on this path, so only that one is ended.
        PerfMonitor.end(ServiceImpl.defaultScode, key, "RpcFail")
        callback.onMessageFail(ServiceFailResult(resultCode,srvResCode, 0,ex?.message ?: "",requestId), ex)
    }
}
