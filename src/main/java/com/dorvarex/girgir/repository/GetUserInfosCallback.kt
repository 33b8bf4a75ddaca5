/*
 * Handles the reply to a user-infos request. It logs the reply, passes the user list to an
 * optional IDataCallback and then writes each user into UserRepository through updateUserInfo.
 * Success requires a code of 0 with a non-null, non-empty userInfos array. Everything else,
 * including a transport failure, goes to onDataNotAvailable.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class GetUserInfosCallback(private val callback: IDataCallback<List<GirgirUser.UserInfo>>?) :
    ProtocolService.CallBack<GirgirUser.GetUserInfosResp> {
    override fun get(): GirgirUser.GetUserInfosResp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.GetUserInfosResp {
        return GirgirUser.GetUserInfosResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(
            UserRepository.TAG,
            "getUserInfos onMessageFail" +
                    " [errorCode : " + errorCode.code + " - " + errorCode.message + "]" + ex
        )
        this@GetUserInfosCallback.callback?.onDataNotAvailable(errorCode.code, errorCode.message)
    }

    override fun onMessageSuccess(response: MessageResponse<GirgirUser.GetUserInfosResp>) {
        // The elvis fallback keeps this log line well-formed when userInfos is null.
        KLog.i(
            UserRepository.TAG,
            "getUserInfos onMessageSuccess," +
                    "code : " + response.message.code +
                    " - " + "content: " + (response.message
                .userInfos?.contentToString() ?: "user is null") + ']')

        // An empty array with code 0 is treated as unavailable, so in that case the caller gets
        // onDataNotAvailable with code 0.
        if (response.message.code == 0 && response.message.userInfos?.isNotEmpty() == true) {
            response.message.userInfos?.apply {
                // The caller is notified before the repository loop runs, so while handling the
                // list it may still see older entries in UserRepository. toList hands it a copy of
                // the array.
                this@GetUserInfosCallback.callback?.onDataLoaded(toList())
                for (userInfo in this) {
                    UserRepository.updateUserInfo(userInfo)
                }
            }
        } else {
            // Concatenating with an empty string makes the message a non-null String.
            this@GetUserInfosCallback.callback?.onDataNotAvailable(
                response.message.code,
                "" + response.message.message
            )
        }
    }

}
