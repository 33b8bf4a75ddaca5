package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/**
 * Asks the open chat to invite the peer into (or open) a flipped chat; [from] names the entry and
 * [inviteOrOpen] is true for an invite.
 */
class FlippedChatEvent(val from: String?, private val inviteOrOpen: Boolean) : SlyMessage {
    fun isInviteOrOpen(): Boolean = inviteOrOpen
}
