package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** [invisibleUid] hid (or showed) their online status; rows showing them redraw. */
class InvisibleEvent(val invisibleUid: Long) : SlyMessage
