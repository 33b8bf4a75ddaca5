package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** A video-call link in a chat message was tapped; [firstCharge] when it came from the first-charge tip. */
class SpanVideoChatEvent(val firstCharge: Boolean?) : SlyMessage
