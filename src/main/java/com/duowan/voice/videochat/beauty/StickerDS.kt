/*
 * Holds the two LiveData values that StickerComponent observes: the flag that opens the sticker
 * dialog and the latest couples-privilege response.
 */
package com.duowan.voice.videochat.beauty

import androidx.lifecycle.MutableLiveData
import com.duowan.voice.videochat.base.BaseChatParams
import com.girgir.proto.nano.FindYouPrivilege.QueryUserCouplesPResp

internal open class StickerDS : BaseChatParams(), IStickerDS {

    val stickerDialogLiveData = MutableLiveData<Boolean>()
    val couplesPrivilegeLiveData = MutableLiveData<QueryUserCouplesPResp>()

    override fun loadData() {
    }

    override fun clearData() {
    }

    /**
     * Starts a query for targetUid and returns the same LiveData on each call. A null result
     * leaves the previous value as it was.
     */
    fun requestCouplesPrivilege() = couplesPrivilegeLiveData.apply {
        CouplesPrivilegeRepository.queryUserCouplesPrivilege(targetUid) { resp ->
            if (null != resp) {
                value = resp
            }
        }
    }

    override fun showStickerDialog() {
        stickerDialogLiveData.value = true
    }
}
