package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.ModifyUserRemarkNameResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

/**
 * Both outcomes reach the one callback as a code and a message, so callers must branch on the
 * code.
 */
class ModifyUserRemarkNameCallback(private val callback: (Int, String?) -> Unit) : ProtocolService.CallBack<ModifyUserRemarkNameResp> {
    override fun get(): ModifyUserRemarkNameResp = ModifyUserRemarkNameResp()

    override fun onMessageFail(errorCode: ServiceFailResult<*>, ex: Exception?) {
        u16d4.ᛔ(UserRepository.TAG, "modifyUserRemarkName onError [errorCode : ${errorCode.㲏()} - ${errorCode.ᙒ()}]$ex")
        // On failure, the service error code and text are passed through in place of a response
        // code.
        callback.invoke(errorCode.㲏(), errorCode.ᙒ())
    }

    override fun onMessageSuccess(response: u3518<ModifyUserRemarkNameResp>) {
        u16d4.ᛔ(UserRepository.TAG, "modifyUserRemarkName ${response.ᛔ()}")
        val code: Int = response.ᛔ().code
        val message: String? = response.ᛔ().message
        // A nonzero response code is forwarded unchanged, not treated as a failure.
        callback.invoke(code, message)
    }
}
