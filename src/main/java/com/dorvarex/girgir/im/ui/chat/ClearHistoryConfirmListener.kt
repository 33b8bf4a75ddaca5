/*
 * On confirm, logs an IHiido event and then clears the chat history through the view model. The
 * clearing runs in a coroutine on the fragment's lifecycleScope, so it is cancelled if that
 * lifecycle ends first.
 */
package com.dorvarex.girgir.im.ui.chat

import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.hiido.api.IHiido
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class ClearHistoryConfirmListener(
    private val fragment: ChatFragment
): CommonDialog.Builder.OnConfirmListener {

    override fun onConfirm() {
        Axis.getService(IHiido::class.java)?.sendEvent("51002", "0004", "0")
        fragment.lifecycleScope.launch {
            fragment.viewModel?.clearHistory()
        }
    }
}
