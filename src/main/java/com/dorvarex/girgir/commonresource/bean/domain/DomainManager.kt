/*
 * Holds a host-to-host replacement map fetched from the server and answers lookups against it.
 * refreshClientDomainNames asks the girgirRcs service for the client domain list through
 * ProtocolService, keeps only usable pairs, and installs them with setHostReplaceMap.
 * replaceHostByConfig and isHostReplaceMapEmpty read the installed map, and HostReplacer uses them
 * to rewrite URLs. Until a refresh succeeds with at least one pair, the map stays null and every
 * host passes through unchanged.
 */
package com.dorvarex.girgir.commonresource.bean.domain

import android.net.Uri
import com.girgir.proto.nano.GirgirRcs.GetClientDomainNameReq
import com.girgir.proto.nano.GirgirRcs.GetClientDomainNameResp
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

object DomainManager {

    private var hostReplaceMap: Map<String, String>? = null

    fun refreshClientDomainNames(){
        queryClientDomainName(object : IDataCallback<GetClientDomainNameResp> {
            override fun onDataLoaded(result: GetClientDomainNameResp) {
                val hostMap = mutableMapOf<String, String>()
                result.data?.let {
                    if (it.isNotEmpty()) {
                        it.forEach { urlReplacedInfo ->
                            if (urlReplacedInfo.originName.isNotBlank() && urlReplacedInfo.newName.isNotBlank() && urlReplacedInfo.originName != urlReplacedInfo.newName) {
                                hostMap[urlReplacedInfo.originName] = urlReplacedInfo.newName
                            }
                        }
                    }
                }
                // An empty result leaves the previous map in place rather than clearing it.
                if (hostMap.isNotEmpty()) {
                    setHostReplaceMap(hostMap)
                }
            }

            // Failures are ignored, so the last installed map, or none, stays in effect.
            override fun onDataNotAvailable(errorCode: Int, desc: String) {
            }
        })
    }

    fun isHostReplaceMapEmpty() = hostReplaceMap.isNullOrEmpty()

    /**
     * Returns the mapped host, or the input itself when no map is set or the host has no entry;
     * for example, an unmapped "a.example" comes back as "a.example".
     */
    fun replaceHostByConfig(host: String): String{
        hostReplaceMap?.let {
            return it[host] ?: host
        }
        return host
    }

    private fun setHostReplaceMap(map: Map<String, String>?) {
        KLog.i("DomainExt", "setHostReplaceMap $map")
        hostReplaceMap = map
        map?.let {
            // AppConfig is re-fetched only when the replaced hosts include
            // apipubless.service.example.
            val apiUrlHost = Uri.parse("http://apipubless.service.example").host ?: ""
            if (map.containsKey(apiUrlHost)) {
                AppConfig.fetchConfig()
            }
        }
    }

    /**
     * 查询域名列表
     */
    private fun queryClientDomainName(callback: IDataCallback<GetClientDomainNameResp>?) {
        KLog.i("DomainExt", "queryClientDomainName")
        val request = GetClientDomainNameReq()
        val service = ProtocolService
        service.sendRequest(com.dorvarex.girgir.service.request.ProtocolRequest().apply {
            functionName = "getClientDomainNames"
            serverName = "girgirRcs"
            reqParam = request
        }, object :
            ProtocolService.CallBack<GetClientDomainNameResp> {

            override fun get(): GetClientDomainNameResp {
                return GetClientDomainNameResp()
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.e("DomainExt", "queryClientDomainName fail, error = $errorCode, ex:$ex")
                callback?.onDataNotAvailable(-1, errorCode.toString())
            }

            override fun onMessageSuccess(response: MessageResponse<GetClientDomainNameResp>) {
                KLog.i("DomainExt", "queryClientDomainName success, response = ${response.message}")
                // A reply with code 0 counts as success; any other code is reported as
                // unavailable, with -1 and the server's message.
                if (response.message.code == 0) {
                    callback?.onDataLoaded(response.message)
                } else {
                    callback?.onDataNotAvailable(-1, response.message.message)
                }
            }
        })
    }
}
