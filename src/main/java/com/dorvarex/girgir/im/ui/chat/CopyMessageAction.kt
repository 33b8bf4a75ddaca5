/*
 * Copies one chat message's text to the system clipboard and then shows a success toast, for use
 * as a long-press menu action. Rich text messages supply their text from the message data, while
 * other types read it from the bubble view that was long-pressed.
 */
package com.dorvarex.girgir.im.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import kotlin.jvm.functions.Function0

internal class CopyMessageAction(
    private val listener: ChatLongClickListener,
    private val msgType: MsgType,
    private val msgWithUser: MsgWithUser,
    private val view: View
) : Function0<Unit> {
    override fun invoke() {
        val clipboardManager =
            listener.fragment.requireContext().getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                "Message",
                if (msgType == MsgType.RICH_TEXT) {
                    msgWithUser.msg.richTextInfo?.toast
                } else {
                    // For other message types, view must be a FrameLayout whose first child is a
                    // TextView. The displayed text is copied exactly as shown.
                    val parent = view as FrameLayout
                    val child = parent.getChildAt(0)
                    (child as TextView).text
                }
            )
        )
        ToastUtil.show(com.dorvarex.girgir.im.R.string.girgir_im_copy_success)
    }
}
