/*
 * Handles the server's answer to a request to pay for a video message. A null answer shows a retry
 * toast. Codes 0 and 30015 log an event, clear the message's needShowVideoPaidFlag column and hand
 * the message to the callback. Code 30003 logs an event and opens the charge dialog. Any other
 * code shows the server message, or the generic retry text when it is empty.
 */
package com.dorvarex.girgir.im.ui.chat

import androidx.lifecycle.viewModelScope
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.yy.spf.proto.nano.SpfImdock
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

internal class PayForVideoImMsgLambda(
    private val model: ChatBusinessViewModel,
    private val msg: Msg,
    private val callback: (Msg) -> Unit,
) : (SpfImdock.DeduceVideoImIncomeResp?) -> Unit {
    override fun invoke(rsp: SpfImdock.DeduceVideoImIncomeResp?) {
        if (rsp == null) {
            ToastUtil.showToast(R.string.request_failed_retry)
        } else {
            when (rsp.code) {
                0, 30015 -> {
                    val gender = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
                    // The third argument is "1" for gender 1 and "2" otherwise, including an
                    // unknown gender. The last argument is "1" for code 0 and "3" for 30015.
                    Axis.getService(IHiido::class.java)?.sendEvent("54001", "0005",
                        if (gender == 1) "1" else "2", msg.senderUid.toString(),
                        if (rsp.code == 0) "1" else "3")

                    // 付款后去掉视频待付费标记
                    IMDataRepository.updateMsgColumn(
                        msg,
                        Msg::needShowVideoPaidFlag.name,
                        false,
                    )

                    // The callback runs in viewModelScope, on the main dispatcher, after the flag
                    // update call. It is cancelled if the view model is cleared first.
                    model.viewModelScope.launch {
                        callback.invoke(msg)
                    }
                }
                30003 -> {
                    val gender = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
                    // This is the same event as above, with "2" as its last argument.
                    Axis.getService(IHiido::class.java)?.sendEvent("54001", "0005",
                        if (gender == 1) "1" else "2", msg.senderUid.toString(),
                        "2")
                    // The message keeps its paid-video flag here. Only the charge dialog is shown,
                    // on the current top activity.
                    Axis.getService(IPayUIService::class.java)
                        ?.showChargeDialog(
                            AppContextHolder.getTopActivity(),
                            payType = IPaySource.IMPLAYVIDEO,
                        )
                }
                else -> {
                    // Null and empty server messages both fall back to the generic retry text.
                    if (rsp.message.isNullOrEmpty()) {
                        ToastUtil.showToast(R.string.request_failed_retry)
                    } else {
                        ToastUtil.showToast(rsp.message)
                    }
                }
            }
        }

    }
}
