package com.dorvarex.girgir.revenue.api.gift

import tv.athena.core.sly.SlyMessage

/** Posted to close the gift panel and the charge dialog opened from it. */
class CloseGiftDialogEvent : SlyMessage
