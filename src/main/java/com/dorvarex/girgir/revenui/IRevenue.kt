package com.dorvarex.girgir.revenui

import com.dorvarex.girgir.core.IRoomServiceApi
import com.girgir.proto.nano.GirgirUser

/** The room's gift api. */
interface IRevenue : IRoomServiceApi {
    /** Opens the gift panel to send a gift to [target]. */
    fun showGift(target: GirgirUser.UserInfo?)

    fun showGiftDialog(target: GirgirUser.UserInfo?) = showGift(target)
}
