package com.dorvarex.girgir.revenui

import androidx.lifecycle.Observer
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService

class RevenueImpl9 <T>(private val data: IGiftUIService.SVGAData) : Observer <T> {
    override fun onChanged(t: T) {
        // A non-Int value fails this cast.
        applyRoomType(t as Int?)
    }

    fun applyRoomType(integer: Int?) {
        // Null leaves the previous roomType unchanged.
        if (integer != null) {
            data.roomType = integer
        }
    }
}
