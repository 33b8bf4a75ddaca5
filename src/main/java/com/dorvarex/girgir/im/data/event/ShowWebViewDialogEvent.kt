package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** A web page in the chat asked for the charge dialog. */
class ShowWebViewDialogEvent : SlyMessage
