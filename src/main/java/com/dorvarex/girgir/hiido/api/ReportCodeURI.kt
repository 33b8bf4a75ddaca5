package com.dorvarex.girgir.hiido.api

/** The uris whose return codes are reported to the statistics service. */
object ReportCodeURI {
    const val PAY = "girgir/pay"
    const val VIDEO_1V1_START_LIVE = "girgir/1v1/video/startLive"
    const val AUDIO_1V1_START_LIVE = "girgir/1v1/audio/startLive"
    const val VIDEO_1V1_JOIN_ROOM = "girgir/1v1/video/joinRoom"
    const val AUDIO_1V1_JOIN_ROOM = "girgir/1v1/audio/joinRoom"
}
