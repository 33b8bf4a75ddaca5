// Stand-in for the Thunder RTC SDK: the events of an audio file player (volume/position while it plays,
// and its state changes; event 6 = the file played to its end).
package com.thunder.livesdk

open class IThunderAudioFilePlayerEventCallback {
    open fun onAudioFileVolume(volume: Long, currentMs: Long, totalMs: Long) {}

    open fun onAudioFileStateChange(event: Int, errorCode: Int) {}
}
