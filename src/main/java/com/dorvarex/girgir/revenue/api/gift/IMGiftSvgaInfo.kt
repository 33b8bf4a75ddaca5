package com.dorvarex.girgir.revenue.api.gift

import tv.athena.core.sly.SlyMessage

/** Asks the gift effect view of the screen to play the SVGA at [svgaUrl], full screen when [isFullScreen]. */
data class IMGiftSvgaInfo(val isFullScreen: Boolean = false, val svgaUrl: String = "") : SlyMessage
