/*
 * Holds the chat target's user profile as LiveData and fills it from the user service.
 * targetUserInfo exposes this same LiveData instance.
 */
package com.duowan.voice.videochat.userinfo

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.duowan.voice.videochat.base.BaseChatParams
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.profile.api.IUserService
import tv.athena.core.axis.Axis

/**
 *desc   : 信息组件数据源
 */
open class UserInfoDataSource : BaseChatParams(), IUserInfoDS {

    companion object {

    }
    /**
     * 目标用户信息livedata
     */
    val targetUserLiveData = MutableLiveData<UserInfo?>()

    override val targetUserInfo: MutableLiveData<UserInfo?>
        get() = targetUserLiveData

    /**
     * Requests targetUid's info through the service's temp-cache lookup. A success replaces the
     * LiveData value, while a failure is only logged and leaves the previous value in place.
     */
    override fun loadData() {
        Axis.getService(IUserService::class.java)?.getUserInfoWithTempCache(targetUid, object : IDataCallback<UserInfo> {
            override fun onDataLoaded(result: UserInfo) {
                targetUserLiveData.value = result
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                Log.w("UserInfoDataSource", "loadData failed uid=$targetUid code=$errorCode desc=$desc")
            }
        }, null, 2)

    }

    override fun clearData() {

    }
}
