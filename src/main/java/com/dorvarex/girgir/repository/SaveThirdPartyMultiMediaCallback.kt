/*
 * Handles the reply to saving a ThirdPartyMultiMedia item and keeps the media that was sent so it
 * can be applied locally once the server accepts it. On code 0, the optional IDataCallback
 * receives the code, and the media is written into the current user info's instagram field. The
 * user info for the current uid is then requested again, with a callback that ignores the result.
 * Transport failures and nonzero codes go to onDataNotAvailable and leave the local user info
 * unchanged.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class SaveThirdPartyMultiMediaCallback(
    private val callback: IDataCallback<Int>?,
    private val media: GirgirUser.ThirdPartyMultiMedia
) : ProtocolService.CallBack<GirgirUser.Save3rdPartyMultiMediaResp> {
    override fun get(): GirgirUser.Save3rdPartyMultiMediaResp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.Save3rdPartyMultiMediaResp {
        return GirgirUser.Save3rdPartyMultiMediaResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(
            UserRepository.TAG,
            "save3rdPartyMultiMedia onError" +
                    " [errorCode : " + errorCode.code + " - " + errorCode.message + "]" + ex
        )
        KLog.i("instagram token", "instagram token   更新ins 数据失败")
        this@SaveThirdPartyMultiMediaCallback.callback?.onDataNotAvailable(
            errorCode.code,
            errorCode.message
        )
    }

    override fun onMessageSuccess(response: MessageResponse<GirgirUser.Save3rdPartyMultiMediaResp>) {
        KLog.i(
            UserRepository.TAG , "save3rdPartyMultiMedia " + (if (response.message.code== 0) "Success "
            else "onError")  +  "，code : " +
                    response.message.code +" -  " +
                    response.message.thirdPartyMultiMedia + ']'
        )
        if (response.message.code == 0) {
            KLog.i("instagram token", "instagram token   更新ins 数据成功")
            // The caller receives the reply code, which is always 0 on this branch, rather than
            // the reply object.
            this@SaveThirdPartyMultiMediaCallback.callback?.onDataLoaded(
                response.message.code
            )
            // Store the new media on the current user info and fetch that user info again.
            (UserRepository.getCurrentUserInfo().value)?.apply {
                // The media is assigned directly on the object held by getCurrentUserInfo. If that
                // value is null, the whole block is skipped, including the refetch.
                instagram = media
                // Both result methods are empty, so nothing from this refetch reaches this class
                // or its caller.
                UserRepository.getUserInfo(AuthHelper.getUid(), object :
                    IDataCallback<GirgirUser.UserInfo> {
                    override fun onDataLoaded(result: GirgirUser.UserInfo) {

                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {

                    }

                })
            }
        } else {
            KLog.i("instagram token", "instagram token   更新ins 数据失败")
            // A nonzero code is passed on with the reply's message converted to a non-null String.
            this@SaveThirdPartyMultiMediaCallback.callback?.onDataNotAvailable(
                response.message.code,
                "" + response.message.message
            )
        }
    }
}
