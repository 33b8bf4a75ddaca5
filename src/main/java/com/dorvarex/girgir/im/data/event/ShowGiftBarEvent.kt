package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** Asks the open chat to show its gift panel; [from] names the entry. */
class ShowGiftBarEvent(val from: String) : SlyMessage
