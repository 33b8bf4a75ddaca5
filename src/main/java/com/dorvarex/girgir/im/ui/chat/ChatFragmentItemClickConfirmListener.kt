/*
 * Re-sends the chat message at a stored adapter position once the user confirms a dialog. Gift
 * messages go through the view model's gift confirmation and then the gift UI service. Only a
 * result of 0 marks a gift message successful and sends it again. Types in
 * IMDataRepository.canReadTypeArray are marked successful and re-sent with netReSend, and any
 * other type is only logged.
 */
package com.dorvarex.girgir.im.ui.chat

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingAdapter
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class ChatFragmentItemClickConfirmListener(
    private val outer: ChatItemClickListener,
    private val position: Int,
    private val adapter: PagingAdapter<*>,
    private val view: View
) : CommonDialog.Builder.OnConfirmListener {
    override fun onConfirm() {
        // The list can change while the dialog is open, so the position is checked against the
        // current count; with 5 items, position 5 does nothing.
        if (position in 0 until adapter.itemCount) {
            // The cast assumes the adapter holds MsgWithUser items; any other item type throws.
            val item = adapter.getItem(position) as MsgWithUser
            if (item.msg.msgType == MsgType.GIFT) {
                val model = outer.fragment.viewModel
                // The checked flag from confirmGift is passed on, with the award count defaulting
                // to 1 and autoBuy defaulting to false.
                model?.confirmGift { checked ->
                    Axis.getService(IGiftUIService::class.java)?.sendIMGift(
                        outer.fragment.requireContext(),
                        item.user?.covertToUserInfo(),
                        item.msg.giftInfo?.convertToGiftInfo(),
                        item.msg.giftInfo?.awardNum ?: 1,
                        checked,
                        item.msg.giftInfo?.autoBuy
                            ?: false
                    ) { _, _, _, _, result ->
                        outer.fragment.viewModel?.reset()
                        // The view model is reset for every result, and any non-zero result leaves
                        // the message status unchanged.
                        if (result == 0) {
                            item.msg.status = MsgStatus.SUCCESS
                            outer.fragment.viewModel
                                ?.sendMessage(item.msg, onSuccess = OnGiftSentCallback())
                        }
                    }
                }
            } else if (IMDataRepository.canReadTypeArray.contains(item.msg.msgType)) {
                item.msg.status = MsgStatus.SUCCESS
                // On success the given view is hidden, and an IHiido event reports "1" for success
                // or "2" for failure.
                outer.fragment.viewModel
                    ?.sendMessage(item.msg, netReSend = true, onSuccess = {
                        outer.fragment.lifecycleScope.launch {
                            // The view change is launched in the fragment's lifecycle scope rather
                            // than run directly in the send callback.
                            view.visibility = View.GONE
                        }
                        Axis.getService(IHiido::class.java)?.sendEvent("54001","0003","","1")
                    }, onFailure = {
                        Axis.getService(IHiido::class.java)?.sendEvent("54001","0003","","2")
                    })
            } else {
                KLog.e(outer.fragment.TAG, "unsupport msgType $item")
            }
        }
    }
}
