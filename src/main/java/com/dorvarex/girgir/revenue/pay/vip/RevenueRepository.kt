package com.dorvarex.girgir.revenue.pay.vip

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.GirgirRevenue
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * Revenue requests of the girgirRevenue server: the recharge guide (first-charge gift bag, H5 charge
 * page and product template) that the charge dialog and the pay service read.
 */
object RevenueRepository {
    private const val TAG = "RevenueRepository"
    private const val SERVER = "girgirRevenue"

    /** The guide as the charge dialog takes it: the guide itself, or the error code of the answer. */
    fun getRechargeGuide(callback: IDataCallback<GirgirRevenue.RechargeGuideInfo?>) {
        getRechargeGuide(onFail = { code, desc -> callback.onDataNotAvailable(code, desc) }) { resp ->
            if (resp.code == 0) callback.onDataLoaded(resp.rechargeConfig) else callback.onDataNotAvailable(resp.code, resp.message)
        }
    }

    /** The whole answer as the pay service caches it; null when the request failed. */
    fun getRechargeGuide(onResult: (GirgirRevenue.GetRechargeGuideResp?) -> Unit) {
        getRechargeGuide(onFail = { _, _ -> onResult(null) }, onResult = onResult)
    }

    private fun getRechargeGuide(onFail: (Int, String) -> Unit, onResult: (GirgirRevenue.GetRechargeGuideResp) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = SERVER
            functionName = "getRechargeGuide"
            reqParam = GirgirRevenue.GetRechargeGuideReq()
        }, object : ProtocolService.CallBack<GirgirRevenue.GetRechargeGuideResp> {
            override fun get() = GirgirRevenue.GetRechargeGuideResp()

            override fun onMessageSuccess(response: MessageResponse<GirgirRevenue.GetRechargeGuideResp>) {
                KLog.i(TAG, "getRechargeGuide code=${response.message.code}")
                onResult(response.message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.e(TAG, "getRechargeGuide failed ${errorCode.code} ${errorCode.message}")
                onFail(errorCode.code, errorCode.message)
            }
        })
    }
}
