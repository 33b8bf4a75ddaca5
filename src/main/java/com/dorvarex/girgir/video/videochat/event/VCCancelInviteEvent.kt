package com.dorvarex.girgir.video.videochat.event

/** Posted (Sly) when the inviter [inviteUid] cancelled the invite or it timed out. */
data class VCCancelInviteEvent(val isCancelInvite: Boolean, val inviteUid: Long)
