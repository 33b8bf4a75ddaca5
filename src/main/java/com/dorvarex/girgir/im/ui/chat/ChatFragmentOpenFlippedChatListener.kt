package com.dorvarex.girgir.im.ui.chat

import com.girgir.proto.nano.FindYouPrivilege
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import tv.athena.core.axis.Axis

internal class ChatFragmentOpenFlippedChatListener(
    private val fragment: ChatFragment,
    private val from: String?,
) : (Int) -> Unit {

    override fun invoke(choiceId: Int) {
        val hiido = Axis.getService(IHiido::class.java)
        // The event is sent before the isAdded check, so it is recorded even after detaching;
        // choiceId is reported one-based, e.g. 0 becomes "1".
        hiido?.sendEvent("30700", "0003", from ?: "", (choiceId + 1).toString())
        if (!fragment.isAdded) {
            return
        }
        DialogHelper.show(fragment.context)
        // Only choice 1 fetches the config; other choices stop after DialogHelper.show.
        if (choiceId == 1) {
            fragment.viewModel?.fetchFlippedChatConfig { resp: FindYouPrivilege.GetFlippedChatConfigResp? ->
                if (resp != null && fragment.isAdded) {
                    val service = Axis.getService(
                        IPayUIService::class.java
                    )
                    // isNotFirstOpen is inverted, so the pay dialog gets true on first open.
                    service?.showFlippedChatPayDialog(fragment.requireActivity(), !resp.isNotFirstOpen)
                }
            }
        }
    }
}
