package com.dorvarex.girgir.im.ui.chat

import android.view.View
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingAdapter
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.dialog.ChatLongClickPop
import com.jxenternet.honeylove.R

/**
 * Long press on a chat message's content: a menu with copy (texts), delete and the senior-VIP
 * status action (own sent messages). [pop] is the menu while one was shown.
 */
class ChatLongClickListener(val fragment: Fragment) : (PagingAdapter<*>, View, Int) -> Unit {

    var pop: ChatLongClickPop? = null
        private set

    override fun invoke(adapter: PagingAdapter<*>, view: View, position: Int) {
        // only the message content has the menu, not the row around it
        if (view.id != R.id.contentFrameLayout || !fragment.isAdded) return
        val item = adapter.getItem(position) as? MsgWithUser ?: return
        val msgType = item.msg.msgType
        if (msgType == MsgType.USERCARD || item.msg.status == MsgStatus.WITHDRAW) return
        val items = ArrayList<Pair<String, () -> Unit>>()
        if (msgType == MsgType.TEXT || msgType == MsgType.RICH_TEXT) {
            val copy = CopyMessageAction(this, msgType, item, view)
            items.add(fragment.getString(R.string.im_msg_menu_copy) to { copy.invoke() })
        }
        val delete = DeleteMessageAction(this, msgType, item, view)
        items.add(fragment.getString(R.string.im_msg_menu_delete) to { delete.invoke() })
        val menu = pop ?: ChatLongClickPop(fragment.requireContext()).also { pop = it }
        menu.show(view, items)
    }
}
