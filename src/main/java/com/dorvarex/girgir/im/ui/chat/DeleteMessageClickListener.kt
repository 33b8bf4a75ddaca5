/*
 * Runs when the delete button is tapped, and passes the action's message to the repository as a
 * one-element array.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.im.data.IMDataRepository

internal class DeleteMessageClickListener(private val action: DeleteMessageAction) : ButtonItem.OnClickListener {
    override fun onClick() {
        IMDataRepository.deleteMsg(arrayOf(action.msgWithUser.msg))
    }
}
