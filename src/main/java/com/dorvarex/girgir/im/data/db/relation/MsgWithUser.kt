package com.dorvarex.girgir.im.data.db.relation

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.User

/** A chat row: the message and its sender; the view type is the message type. */
data class MsgWithUser(val msg: Msg, var user: User?) : DifferData {

    override fun areItemsTheSame(data: DifferData): Boolean = data is MsgWithUser && data.msg.uuid == msg.uuid

    /** The store changes its messages in place (status, withdraw, played), so a reloaded row is always redrawn. */
    override fun areContentsTheSame(data: DifferData): Boolean = false

    override fun getItemType(): Int = msg.msgType.ordinal
}
