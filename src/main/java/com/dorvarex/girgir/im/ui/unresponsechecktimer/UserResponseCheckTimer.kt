package com.dorvarex.girgir.im.ui.unresponsechecktimer

import java.util.Timer

/** The shared timer that checks whether the peers answered; the session list stops it with its view. */
object UserResponseCheckTimer {
    private var timer: Timer? = null

    fun stop() {
        timer?.cancel()
        timer = null
    }
}
