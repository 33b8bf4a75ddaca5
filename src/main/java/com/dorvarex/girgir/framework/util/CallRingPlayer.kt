package com.dorvarex.girgir.framework.util

import android.media.Ringtone
import android.media.RingtoneManager

/**
 * Plays the phone's ringtone in a loop for an incoming call until [stop].
 */
object CallRingPlayer {
    private var ringtone: Ringtone? = null

    fun play() {
        if (ringtone?.isPlaying == true) return
        val context = ResUtil.getContext() ?: return
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))?.apply {
            isLooping = true
            play()
        }
    }

    fun stop() {
        ringtone?.stop()
        ringtone = null
    }
}
