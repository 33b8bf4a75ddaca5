package com.dorvarex.girgir.revenue.api.gift

import tv.athena.core.sly.SlyMessage

/** Posted when a gift send succeeded: the gift, how many, and to whom. */
data class ComboHitEvent(val propsId: Int, val count: Int, val recvUid: Long) : SlyMessage
