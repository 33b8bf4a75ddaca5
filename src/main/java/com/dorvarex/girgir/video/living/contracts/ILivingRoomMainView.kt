package com.dorvarex.girgir.video.living.contracts

/** A live-room screen that handles the back key itself. */
interface ILivingRoomMainView {
    fun backClick()
}
