/*
 * Adapts the channel's bind result to the caller's IBindCallback. On success it first routes
 * forced unbinds to this same callback through ServiceImpl, then reports a BindResponse with "",
 * -1 or an empty map for missing fields. On failure it logs and passes on a ServiceFailResult.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.BindTask.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.BindResponse
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.ServiceFailResult

internal class BindCallback(private val callback: IBindCallback) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, o: ResponseParam?) {
        handleSuccess(requestId, o)
    }

    private fun handleSuccess(requestId: Int, responseParam: ResponseParam?) {
        // Done before onBindSuccess, so the kick-out listener is already installed when the caller
        // sees the success.
        ServiceImpl.setKickByService(callback)
        callback.onBindSuccess(
            BindResponse(
                responseParam?.mContext ?: "",
                responseParam?.mResCode ?: -1,
                responseParam?.mResMsg ?: "",
                responseParam?.mServerHeaders ?: mapOf()
            )
        )
    }

    override fun onFail(requestId: Int, sdkcode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e("ServiceImpl", "bind fail requestId: $requestId, sdkcode: $sdkcode, srvResCode:$srvResCode", ex)
        callback.onBindFail(ServiceFailResult(sdkcode, srvResCode, 0, ex?.message ?: "", requestId), ex)
    }
}
