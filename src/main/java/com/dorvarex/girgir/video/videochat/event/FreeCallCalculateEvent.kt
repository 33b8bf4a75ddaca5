package com.dorvarex.girgir.video.videochat.event

/** Sent (RxBus) to start the free-call calculation with the jewel charge of the free call. */
data class FreeCallCalculateEvent(val jewelChargeOfFreeCall: Int)
