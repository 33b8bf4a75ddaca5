package com.dorvarex.girgir.im.event

import tv.athena.core.sly.SlyMessage

/** Posted when the Hummer IM channel opens ([isOpen] true) or closes. */
class IMOpenStatusEvent(val isOpen: Boolean) : SlyMessage {
    override fun toString(): String = "IMOpenStatusEvent(isOpen=$isOpen)"
}
