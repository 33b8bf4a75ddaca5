package com.dorvarex.girgir.thunderlistener

/** Media-engine state the room listens to. */
object ThunderListenerInfo {
    /** Network quality as the media engine grades it: 0 unknown, 1 excellent ... 6 down. */
    data class Quality(val txQuality: Int, val rxQuality: Int) {
        fun isPoorNetwork(): Boolean = txQuality >= POOR || rxQuality >= POOR
    }

    const val POOR = 4
}
