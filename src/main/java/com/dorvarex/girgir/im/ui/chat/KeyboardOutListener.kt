/*
 * Handles text submitted from the keyboard. Inside fragment.checkThen, it wraps the text in a Msg
 * addressed to the partner's uid and sends it. An IHiido event is logged with "1" on success or
 * with the error code on failure.
 */
package com.dorvarex.girgir.im.ui.chat

import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.util.LayoutUtils as ViewUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

class KeyboardOutListener(
    private val fragment: ChatFragment
): (String) -> Unit {
    /**
     * Looked up on every access, so it follows the fragment's current view and is null once that
     * view is gone.
     */
    private val rvChat: RecyclerView?
        get() = fragment.view?.findViewById(R.id.rv_chat)

    override fun invoke(text: String) {
        fragment.checkThen {
            val msg = Msg(fragment.viewModel?.uid() ?: 0L).apply {
                textInfo = TextInfo(text)
            }
            fragment.viewModel?.sendMessage(msg, true, { message ->
                Axis.getService(IHiido::class.java)?.sendEvent("52005", "0009", "1")
            }) { err ->
                Axis.getService(IHiido::class.java)?.sendEvent("52005", "0009", "${err.code}")
            }
        }
        // Runs outside checkThen, so the list scrolls to offset 0 whether or not the send block
        // ran.
        ViewUtil.scrollToOffset(rvChat, 0f)
    }
}
