package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.auth.api.u4d9
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

/**
 * No caller is notified. Failures and non-zero codes leave the cached and published bind infos
 * unchanged.
 */
class GetUserBindInfosCallback :
    ProtocolService.CallBack<GirgirUser.GetUserBindInfosResp> {
    override fun get(): GirgirUser.GetUserBindInfosResp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.GetUserBindInfosResp {
        return GirgirUser.GetUserBindInfosResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        u16d4.ᛔ(
            UserRepository.TAG,
            "getUserBindInfos onError" +
                    " [errorCode : " + errorCode.㲏() + " - " + errorCode.ᙒ() + "]" + ex
        )
    }

    override fun onMessageSuccess(response: u3518<GirgirUser.GetUserBindInfosResp>) {
        u16d4.ᛔ(
            UserRepository.TAG,
            "getUserBindInfos " + (if ((response.ᛔ() as GirgirUser.GetUserBindInfosResp).code== 0) "Success " else "onError")
                    + "code : " + (response.ᛔ() as GirgirUser.GetUserBindInfosResp).code +
                    " -  " + (response.ᛔ() as GirgirUser.GetUserBindInfosResp).userBindInfos + ']'
        )
        // An empty array with code 0 still overwrites the cache and publishes an empty list.
        if ((response.ᛔ() as GirgirUser.GetUserBindInfosResp).code == 0) {
            // Cache the bind infos under the current uid and publish them.
            (response.ᛔ() as GirgirUser.GetUserBindInfosResp).userBindInfos.toList().run {
                // The cache and bindInfosLiveData get the same list instance, copied from the
                // response array.
                UserRepository.bindInfosCache.put(u4d9.ᛔ(), this)
                UserRepository.bindInfosLiveData.setValue(this)
            }
        }
    }
}
