package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.auth.api.u4d9
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

/**
 * After a successful save, media is written onto the current user info. It is never read on
 * failure.
 */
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
        u16d4.ᛔ(
            UserRepository.TAG,
            "save3rdPartyMultiMedia onError" +
                    " [errorCode : " + errorCode.㲏() + " - " + errorCode.ᙒ() + "]" + ex
        )
        u16d4.ᛔ("instagram token", "instagram token   更新ins 数据失败")
        this@SaveThirdPartyMultiMediaCallback.callback?.onDataNotAvailable(
            errorCode.㲏(),
            errorCode.ᙒ()
        )
    }

    override fun onMessageSuccess(response: u3518<GirgirUser.Save3rdPartyMultiMediaResp>) {
        u16d4.ᛔ(
            UserRepository.TAG , "save3rdPartyMultiMedia " + (if ((response.ᛔ() as GirgirUser.Save3rdPartyMultiMediaResp).code== 0) "Success "
            else "onError")  +  "，code : " +
                    (response.ᛔ() as GirgirUser.Save3rdPartyMultiMediaResp).code +" -  " +
                    (response.ᛔ() as GirgirUser.Save3rdPartyMultiMediaResp).thirdPartyMultiMedia + ']'
        )
        if ((response.ᛔ() as GirgirUser.Save3rdPartyMultiMediaResp).code == 0) {
            u16d4.ᛔ("instagram token", "instagram token   更新ins 数据成功")
            // The value delivered is the response code, so onDataLoaded only ever receives 0.
            this@SaveThirdPartyMultiMediaCallback.callback?.onDataLoaded(
                (response.ᛔ() as GirgirUser.Save3rdPartyMultiMediaResp).code
            )
            // Store the new media on the current user info and fetch that user info again.
            (UserRepository.getCurrentUserInfo().value)?.apply {
                // This runs only when getCurrentUserInfo().value is non-null. Otherwise the field
                // is not set and the user info is not fetched again.
                instagram = media
                // Both callbacks of this request are empty, so its result or failure is not acted
                // on here.
                UserRepository.getUserInfo(u4d9.ᛔ(), object :
                    IDataCallback<GirgirUser.UserInfo> {
                    override fun onDataLoaded(result: GirgirUser.UserInfo) {

                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {

                    }

                })
            }
        } else {
            u16d4.ᛔ("instagram token", "instagram token   更新ins 数据失败")
            // A null message arrives as the text "null" because of the concatenation.
            this@SaveThirdPartyMultiMediaCallback.callback?.onDataNotAvailable(
                (response.ᛔ() as GirgirUser.Save3rdPartyMultiMediaResp).code,
                "" + (response.ᛔ() as GirgirUser.Save3rdPartyMultiMediaResp).message
            )
        }
    }
}
