package com.duowan.voice.videochat.userinfo

import androidx.lifecycle.MutableLiveData
import com.duowan.voice.videochat.base.IDataSource
import com.girgir.proto.nano.GirgirUser

/** The other user of the call. */
interface IUserInfoDS : IDataSource {
    val targetUserInfo: MutableLiveData<GirgirUser.UserInfo?>
}
