package com.dorvarex.girgir.im.data.db.relation

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User

/** A session row of the session list (item type 2) with its peer. */
data class SessionWithUsers(val session: Session, val user: User) : DifferData {

    override fun areItemsTheSame(data: DifferData): Boolean =
        data is SessionWithUsers && data.session.sessionUid == session.sessionUid

    override fun getItemType(): Int = 2
}
