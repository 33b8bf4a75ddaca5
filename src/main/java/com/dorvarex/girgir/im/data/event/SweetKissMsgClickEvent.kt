package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** A sweet-kiss message was tapped: the open chat shows the sweet-kiss dialog. */
class SweetKissMsgClickEvent : SlyMessage
