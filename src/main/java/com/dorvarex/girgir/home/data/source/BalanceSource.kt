/*
 * Wraps ProtocolService calls for home data. Each public method builds its request and hands it to
 * send. send fills a ProtocolRequest, supplies an empty response for the reply, and maps the
 * outcome onto an IDataCallback. Transport failures and non-zero response codes both end in
 * onDataNotAvailable; only code 0 reaches onDataLoaded. checkBalance also reads the match price
 * from AppConfigV2 and passes it with either outcome.
 */
package com.dorvarex.girgir.home.data.source

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.home.data.config.TimeBalanceBean
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** Home RPCs to the girgirLivePlay server. */
object BalanceSource {
    private const val TAG = "BalanceSource"
    /**
     * The default server for send; getIndexConfig overrides it with girgirUser.
     */
    private const val SERVER = "girgirLivePlay"
    private const val TIME_BALANCE_KEY = "time_balance"

    /** Room tabs, room types and the entrance of the home page. */
    fun getConfigInfos(callback: IDataCallback<GirgirLiveplay.GetConfigInfosResp>) {
        send("getConfigInfos", GirgirLiveplay.GetConfigInfosReq(), { GirgirLiveplay.GetConfigInfosResp() },
            { it.code to it.message }, callback)
    }

    /**
     * The user's 1v1 durations and balance, with the configured match price. The response is
     * null when the request fails or the server answers a non-zero code.
     */
    fun checkBalance(callback: (resp: GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?, timeBalance: TimeBalanceBean?) -> Unit) {
        // Read before the request is sent, so success and failure get the same config value. The
        // callback types it as nullable.
        val timeBalance = AppConfigV2.get(TIME_BALANCE_KEY, TimeBalanceBean::class.java)
        send("queryOne2oneUserAccountBalance", GirgirLiveplay.QueryOne2oneUserAccountBalanceReq(),
            { GirgirLiveplay.QueryOne2oneUserAccountBalanceResp() }, { it.code to it.message },
            object : IDataCallback<GirgirLiveplay.QueryOne2oneUserAccountBalanceResp> {
                // On success the response and the configured price go to the caller together.
                override fun onDataLoaded(result: GirgirLiveplay.QueryOne2oneUserAccountBalanceResp) = callback(result, timeBalance)

                // The error code and description are dropped here; the caller sees only a null
                // response.
                override fun onDataNotAvailable(errorCode: Int, desc: String) = callback(null, timeBalance)
            })
    }

    /** The home page's right-top ad and entrance list (girgirUser server). */
    fun getIndexConfig(callback: IDataCallback<GirgirUser.GetIndexConfigResp>) {
        send("getIndexConfig", GirgirUser.GetIndexConfigReq(), { GirgirUser.GetIndexConfigResp() },
            { it.code to it.message }, callback, "girgirUser")
    }

    fun getDateRoomList(offset: Int, callback: IDataCallback<GirgirLiveplay.GetDateRoomListResp>) {
        // The caller's offset is copied into the request unchanged for paging; getPartyRoomList
        // below does the same.
        send("getDateRoomList", GirgirLiveplay.GetDateRoomListReq().apply { this.offset = offset },
            { GirgirLiveplay.GetDateRoomListResp() }, { it.code to it.message }, callback)
    }

    fun getPartyRoomList(offset: Int, callback: IDataCallback<GirgirLiveplay.GetPartyRoomListResp>) {
        send("getPartyRoomList", GirgirLiveplay.GetPartyRoomListReq().apply { this.offset = offset },
            { GirgirLiveplay.GetPartyRoomListResp() }, { it.code to it.message }, callback)
    }

    /**
     * result pulls code and message out of the typed response, because send only knows Resp as
     * MessageNano. Every caller passes { it.code to it.message }. server defaults to
     * girgirLivePlay.
     */
    private fun <Req : MessageNano, Resp : MessageNano> send(
        function: String, req: Req, newResp: () -> Resp, result: (Resp) -> Pair<Int, String>, callback: IDataCallback<Resp>,
        server: String = SERVER
    ) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = server
            functionName = function
            reqParam = req
        }, object : ProtocolService.CallBack<Resp> {
            // Each request gets a new empty response instance from newResp.
            override fun get(): Resp = newResp()

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                // The function name is logged so that failures of different calls can be told
                // apart.
                KLog.e(TAG, "$function fail: ${errorCode.code} ${errorCode.message}")
                callback.onDataNotAvailable(errorCode.code, errorCode.message)
            }

            override fun onMessageSuccess(response: MessageResponse<Resp>) {
                val resp = response.message
                val (code, message) = result(resp)
                // For example, a reply with code 0 goes to onDataLoaded, while a reply with code
                // 1001 is logged and passed to onDataNotAvailable with the server's message.
                if (code == 0) {
                    callback.onDataLoaded(resp)
                } else {
                    KLog.e(TAG, "$function code: $code $message")
                    callback.onDataNotAvailable(code, message)
                }
            }
        })
    }
}
