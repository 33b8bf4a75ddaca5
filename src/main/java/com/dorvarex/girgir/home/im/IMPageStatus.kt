package com.dorvarex.girgir.home.im

/** Whether the IM (message) page is on screen now. */
object IMPageStatus {
    @Volatile
    private var showing = false

    fun setShowing(isShowing: Boolean) {
        showing = isShowing
    }

    fun isShowing() = showing
}
