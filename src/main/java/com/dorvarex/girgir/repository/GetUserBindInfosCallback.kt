/*
 * Handles the reply to a user-bind-infos request without a caller callback and writes the result
 * into UserRepository's shared state instead. On code 0, the bind infos are copied into a list,
 * cached under the current uid and published to bindInfosLiveData. Transport failures and nonzero
 * codes are only logged, so the cache and LiveData keep their earlier values.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class GetUserBindInfosCallback :
    ProtocolService.CallBack<GirgirUser.GetUserBindInfosResp> {
    override fun get(): GirgirUser.GetUserBindInfosResp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.GetUserBindInfosResp {
        return GirgirUser.GetUserBindInfosResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(
            UserRepository.TAG,
            "getUserBindInfos onError" +
                    " [errorCode : " + errorCode.code + " - " + errorCode.message + "]" + ex
        )
    }

    override fun onMessageSuccess(response: MessageResponse<GirgirUser.GetUserBindInfosResp>) {
        KLog.i(
            UserRepository.TAG,
            "getUserBindInfos " + (if (response.message.code== 0) "Success " else "onError")
                    + "code : " + response.message.code +
                    " -  " + response.message.userBindInfos + ']'
        )
        if (response.message.code == 0) {
            // Cache the bind infos under the current uid and publish them.
            response.message.userBindInfos.toList().run {
                // The same list object goes to both the cache and bindInfosLiveData. Its key is
                // the uid that AuthHelper reports when the reply arrives, not when the request was
                // sent.
                UserRepository.bindInfosCache.put(AuthHelper.getUid(), this)
                UserRepository.bindInfosLiveData.setValue(this)
            }
        }
    }
}
