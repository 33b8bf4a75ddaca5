// Part of the in-process stand-in for the app backend (see Backend.kt): the girgirRcs server (client host replacements).
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirRcs

internal object RcsServer : Backend.Server {
    override fun register(backend: Backend) {
        backend.register("girgirRcs", "getClientDomainNames", { GirgirRcs.GetClientDomainNameReq() }) {
            GirgirRcs.GetClientDomainNameResp().apply {
                data = BackendStore.domainReplacements.map { (origin, new) ->
                    GirgirRcs.UrlReplacedInfo().apply { originName = origin; newName = new }
                }.toTypedArray()
            }
        }
    }
}
