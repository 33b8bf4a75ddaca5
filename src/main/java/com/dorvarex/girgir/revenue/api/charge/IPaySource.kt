package com.dorvarex.girgir.revenue.api.charge

/**
 * Where a charge was started; `value` goes to the H5 charge page (`from`) and to the charge statistics.
 */
enum class IPaySource(val value: Int) {
    DEFAULT(0),
    VIDEOSPEEDDATING(1),
    IMPLAYVIDEO(2),
    UNLOCKVIDEO(3),
    UNLOCKAUDIO(4),
    ANSWERORCALLVIDEOFAIL(5),
    ANSWERORCALLAUDIOFAIL(6)
}
