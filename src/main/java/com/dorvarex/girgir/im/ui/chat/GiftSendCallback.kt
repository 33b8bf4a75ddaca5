/*
 * Handles the result of sending a gift tied to a chat message. A success, even with a null result,
 * sends two messages through the fragment's view model. The first carries the gift info from the
 * original message's unblock-video info, set to auto-award one unit. The second is a system
 * message built from a string resource and sent with netReSend, and an IHiido event with "1"
 * follows.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import tv.athena.core.axis.Axis

/**
 * Describe: 发送礼物回调
 */
class GiftSendCallback(private val outer: ChatItemClickListener, private val message: MsgWithUser) : IDataCallback<SendGiftResult?> {
    override fun onDataLoaded(data: SendGiftResult?) {
        onGiftSent(data)
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        // Error code -3 is reported as "2", and every other code is reported as its own number.
        if (errorCode == -3) {
            Axis.getService(IHiido::class.java)?.sendEvent("20606", "0005", "2")
        } else {
            Axis.getService(IHiido::class.java)?.sendEvent("20606", "0005", errorCode.toString())
        }
    }

    fun onGiftSent(result: SendGiftResult?) {
        // Without a view model the uid falls back to 0, but the null-safe sendMessage calls then
        // send nothing.
        val giftMsg = Msg(outer.fragment.viewModel?.uid() ?: 0).apply {
            giftInfo = message.msg.unblockVideoInfo?.ungBlockGiftInfo
            giftInfo?.autoAward = true
            giftInfo?.awardNum = 1
        }
        outer.fragment.viewModel?.sendMessage(giftMsg)
        outer.fragment.viewModel?.sendMessage(
            Msg(outer.fragment.viewModel?.uid() ?: 0).apply {
                systemMsgInfo = SystemMsgInfo(
                    ResourceValues.getResources().getString(
                        2131690245
                    )
                )
            }, netReSend = true
        )
        Axis.getService(IHiido::class.java)?.sendEvent("20606", "0005", "1")

    }
}
