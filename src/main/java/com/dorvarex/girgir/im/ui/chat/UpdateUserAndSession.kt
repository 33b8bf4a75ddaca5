/*
 * Refreshes the chat's peer user. It first marks special fate if the stored session has
 * isSpecialFate 1 or 2, or an isSpecialFateLast later than now. It then publishes each user that
 * updateUser delivers to userLiveData, the last message and the callback.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.profile.api.IUserService

import tv.athena.klog.api.KLog

internal suspend fun ChatBusinessViewModel.updateUserAndSession(
    type: IUserService.DataType,
    callback: ((User) -> Unit)?
) {
    IMDataRepository.getSessionByUid(uid())?.let {
        if (it.isSpecialFate == 2 || it.isSpecialFate == 1 || it.isSpecialFateLast > System.currentTimeMillis()) {
            markSpecialFate(true)
        }
    }
    IMDataRepository.updateUser(uid(), type) { aUser ->
        userLiveData().value = aUser

        // When userType is 2, the last message is left untouched.
        if(aUser.userType != 2) {
            // With no last message yet, a USERCARD message for the user is created, carrying the
            // special-fate send state. Otherwise the existing message gets the new user and is
            // reassigned so observers refresh.
            if (lastMsgLiveData().value == null) {
                lastMsgLiveData().value =
                    MsgWithUser(Msg(aUser.uid).apply {
                        this.msgType = MsgType.USERCARD
                        this.specialFateSend = hasSpecialFate() || isSpecialFateActive()
                    }, aUser)
            } else {
                lastMsgLiveData().value?.let {
                    it.user = userLiveData().value
                    lastMsgLiveData().value = it
                }
            }
        }

        callback?.invoke(aUser)

        KLog.i("ChatBusinessViewModel", "updateUser $aUser")
    }
}
