/*
 * Relays the result of a string-group unsubscribe request, which arrives as the V2 subscribe task
 * response, to the ISubscribeGroupTypeCallback. It uses the same onSuccess and onFail methods that
 * subscribing does.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.BroadSubOrUnSubTaskV2.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult

internal class UnsubscribeStrBroadcastCallback(private val callback: ISubscribeGroupTypeCallback) :
    RPCCallback<ResponseParam> {
    override fun onSuccess(requestId: Int, o: ResponseParam?) {
        handleSuccess(requestId, o)
    }

    /**
     * A null response reports context "" and code -1.
     */
    private fun handleSuccess(requestId: Int, responseParam: ResponseParam?) {
        callback.onSuccess(
            responseParam?.mContext ?: "",
            responseParam?.mResCode ?: -1
        )
    }

    override fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e(
            "ServiceImpl", "unSubscribeStrBroadcast fail requestId: $requestId, resultCode: $resultCode，" +
                    " srvResCode：$srvResCode", ex
        )
        // The third argument is fixed at 0, and a null exception gives an empty message. The same
        // exception is also passed through on its own.
        callback.onFail(
            ServiceFailResult(
                resultCode,
                srvResCode,
                0,
                ex?.message ?: "",
                requestId
            ), ex
        )
    }
}
