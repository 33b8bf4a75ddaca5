/*
 * Relays the channel's unbind result to an IUnbindCallback through that interface's onBindSuccess
 * and onBindFail. Context, code and message default to "", -1 and "" for a null response.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.UnBindTask.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.ServiceFailResult

internal class UnbindCallback(private val callback: IUnbindCallback) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, o: ResponseParam?) {
        handleSuccess(requestId, o)
    }

    private fun handleSuccess(requestId: Int, responseParam: ResponseParam?) {
        callback.onBindSuccess(
            responseParam?.mContext ?: "",
            responseParam?.mResCode ?: -1,
            responseParam?.mResMsg ?: ""
        )
    }

    override fun onFail(requestId: Int, sdkcode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e("ServiceImpl", "unbind fail requestId: $requestId, sdkcode: $sdkcode, srvResCode:$srvResCode", ex)
        // The failure carries the sdk code, the server code, a fixed 0 and the exception message,
        // or "" when no exception is given.
        callback.onBindFail(ServiceFailResult(sdkcode, srvResCode, 0, ex?.message ?: "", requestId), ex)
    }
}
