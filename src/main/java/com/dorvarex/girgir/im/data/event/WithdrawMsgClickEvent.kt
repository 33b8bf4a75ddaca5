package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** The re-edit link of a withdrawn message was tapped: [content] goes back into the input. */
class WithdrawMsgClickEvent(val content: String) : SlyMessage
