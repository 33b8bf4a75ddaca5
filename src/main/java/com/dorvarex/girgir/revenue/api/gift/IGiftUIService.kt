package com.dorvarex.girgir.revenue.api.gift

import android.app.Activity

/**
 * Gift UI: the gift panel, free gifts and the SVGA gift animations.
 */
interface IGiftUIService {
    fun init()

    fun initFreeGift(activity: Activity)

    /** Callback of the gift panel, handed to its recipient picker. */
    interface IRevenueCallback

    /** Where a gift animation view is installed, and for which room type. */
    class SVGAData {
        var from: From? = null
        var roomType: Int = 0

        enum class From { IM, VIDEO_CHAT }
    }
}
