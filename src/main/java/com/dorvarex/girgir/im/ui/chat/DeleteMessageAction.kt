/*
 * Shows a bottom sheet that asks the user to confirm deleting one chat message. Invoking this
 * action only opens the sheet. The deletion itself happens in DeleteMessageClickListener, which
 * reads msgWithUser back from this action.
 */
package com.dorvarex.girgir.im.ui.chat

import android.view.View
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import kotlin.jvm.functions.Function0

internal class DeleteMessageAction(
    private val listener: ChatLongClickListener,
    private val msgType: MsgType,
    val msgWithUser: MsgWithUser,
    private val view: View
) : Function0<Unit> {
    override fun invoke() {
        CommonBottomDialog.Builder(listener.fragment.requireContext())
            .setTitle(listener.fragment.getString(R.string.girgir_im_title_delete_message))
            .setGravity(0)
            .addButton(
                ButtonItem(
                    listener.fragment.getString(R.string.girgir_im_body_delete_message),
                    DeleteMessageClickListener(this)
                )
            )
            .build().show()
    }
}
