/*
 * Completes a raw-data RPC by handing the response bytes, proto type and trace id to the
 * IDataCallback unparsed in a DataResponse. Nulls become empty values, and the code becomes -1. As
 * in the other send callbacks, the per-response unpack timing and the send timing passed in by
 * ServiceImpl end with "0" on success and "UnPackFail" on a parse exception. On transport failure
 * only the send timing ends, with "RpcFail".
 */
package tv.athena.service.impl

import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.RPCTask.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.DataResponse
import tv.athena.service.api.IDataCallback
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.perf.PerfMonitor

internal class SendDataCallback constructor(private val serverName:String,private val funcName:String,private val callback: IDataCallback,private val key:String,private val message: ByteArray) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, o: ResponseParam?) {
        handleResponse(requestId, o)
    }

    private fun handleResponse(requestId: Int, responseParam: ResponseParam?) {
        // Key is built from time, names and requestId, so each response gets its own unpack
        // timing; e.g. "1000_svc_fn_12".
        val perfKey = "${System.currentTimeMillis()}_${serverName}_${funcName}_$requestId"
        try {
            PerfMonitor.start(ServiceImpl.defaultScode, serverName+"_"+funcName+"_Ath_UnPack", perfKey)
            // Any parsing of the data happens in the caller's handler, so an exception raised
            // there is what the catch below sees.
            callback.onMessageSuccess(
                DataResponse(
                    responseParam?.mBusinessContext ?: "",
                    responseParam?.mResCode ?: -1,
                    responseParam?.mResMsg ?: "",
                    responseParam?.mServerName ?: "",
                    responseParam?.mFuncName ?: "",
                    responseParam?.mResponseData ?: byteArrayOf(),
                    responseParam?.mProtoType ?: "",
                    responseParam?.mTraceId ?: "",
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
        // Only the send timing exists on this path, because the unpack timing is started only in
        // onSuccess.
        PerfMonitor.end(ServiceImpl.defaultScode, key, "RpcFail")
        callback.onMessageFail(ServiceFailResult(resultCode, srvResCode, 0, ex?.message ?: "", requestId), ex)
    }
}
