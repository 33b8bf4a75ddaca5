/*
 * Runs as a no-argument action. It first checks that the fragment is attached and that the view
 * model yields both a uid and the peer's user info, returning early otherwise. It then logs an
 * open event tagged with from and shows the gift panel for that single user. For each chosen gift
 * the panel gets a fresh callback: success sends a gift message, and failure only reports the
 * error code.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import tv.athena.core.axis.Axis

/** Opens the gift panel for the peer; each gift sent goes into the chat as a gift message. */
internal class ShowGiftBarCallback(private val fragment: ChatFragment, private val from: String) : () -> Unit {
    override fun invoke() {
        if (!fragment.isAdded) return
        val uid = fragment.viewModel?.uid() ?: return
        val user = fragment.viewModel?.userLiveData()?.value?.covertToUserInfo() ?: return
        Axis.getService(IHiido::class.java)?.sendEvent("20606", "0001", from)
        Axis.getService(IGiftUIService::class.java)?.showGiftPanel(fragment.requireActivity(), listOf(user)) { gift ->
            object : IDataCallback<Any?> {
                override fun onDataLoaded(result: Any?) {
                    fragment.viewModel?.sendMessage(Msg(uid).apply {
                        // The count comes from a SendGiftResult when the result is one; any other
                        // result, or null, counts as 1.
                        giftInfo = IMGiftInfo().apply { propsId = gift.propsId; icon = gift.iconUrl; awardNum = (result as? SendGiftResult)?.count ?: 1 }
                    })
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    Axis.getService(IHiido::class.java)?.sendEvent("20606", "0002", errorCode.toString())
                }
            }
        }
    }
}
