/*
 * Adapts a GetRecommendUsersResp answer to an IDataCallback of users. get() gives ProtocolService
 * an empty response to fill. onMessageSuccess checks the code and copies the users into a List,
 * and onMessageFail relays the transport error. Every path logs under UserRepository's tag.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

/** Relays a page of the home tab's user list: code 0 hands on the users, any other code or a failure reports it. */
class GetRecommendUsersCallback(private val callback: IDataCallback<List<GirgirUser.UserInfo>>) :
    ProtocolService.CallBack<GirgirUser.GetRecommendUsersResp> {
    override fun get(): GirgirUser.GetRecommendUsersResp = GirgirUser.GetRecommendUsersResp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(UserRepository.TAG, "getRecommendUsers onError [${errorCode.code} - ${errorCode.message}] $ex")
        callback.onDataNotAvailable(errorCode.code, errorCode.message)
    }

    override fun onMessageSuccess(response: MessageResponse<GirgirUser.GetRecommendUsersResp>) {
        val resp = response.message
        // The users' size is logged before the code check, so a failed answer logs it too.
        KLog.i(UserRepository.TAG, "getRecommendUsers code: ${resp.code} size: ${resp.users.size}")
        // A page with code 0 and no users still arrives through onDataLoaded, as an empty list.
        if (resp.code == 0) callback.onDataLoaded(resp.users.toList()) else callback.onDataNotAvailable(resp.code, resp.message)
    }
}
