/*
 * Binds one SessionWithUsers into the session row layout as item type 2. The row's name, avatar,
 * last message, relative time and unread badge are all read from the session and its peer user,
 * with fallbacks when a value is missing.
 */
package com.dorvarex.girgir.im.ui.session.item

import android.text.format.DateUtils
import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingViewHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimpleItemBinder
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.jxenternet.honeylove.R

/** A session row: peer (name, avatar), last message, its time and the unread count. */
class SessionItem : SimpleItemBinder<SessionWithUsers>() {
    override val layoutRes: Int
        get() = R.layout.im_item_session

    override val itemType: Int
        get() = 2

    override fun onBind(item: PagingViewHolder, data: SessionWithUsers, payloads: MutableList<Any>?) {
        // An empty nickname falls back to the session uid as text, so the name field is never
        // blank.
        item.setText(R.id.tv_session_name, data.user.nickname.ifEmpty { data.session.sessionUid.toString() })
        GlideUtils.loadImage(item.getView<ImageView>(R.id.iv_session_avatar), data.user.avatarUrl, R.drawable.icon_avatar_default)
        item.setText(R.id.tv_session_content, data.session.lastMsgContent)
        // An updateTime of 0 or below shows no time; otherwise DateUtils formats it relative to
        // now.
        item.setText(
            R.id.tv_session_time,
            if (data.session.updateTime > 0) DateUtils.getRelativeTimeSpanString(data.session.updateTime) else ""
        )
        val unread = data.session.unreadNum
        // The badge caps at "99+": 150 shows "99+", 99 shows "99", and the badge hides at 0.
        item.setText(R.id.tv_session_unread, if (unread > 99) "99+" else unread.toString())
        item.bindVisibility(R.id.tv_session_unread) { unread > 0 }
    }
}
