package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** Asks the open chat to fold its keyboard. */
class HideKeyBoardEvent : SlyMessage
