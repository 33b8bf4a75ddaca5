/*
 * Groups the media player subscriptions for errors, preparation and stop. Each one passes a Long
 * player context, and stop also reports whether playback completed.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.framework.moduletransfer.ISubscribe

interface MediaPlayerCallbacks {


    interface PlayerErrorEvent : ISubscribe {
        fun onPlayerError(context: Long, errorCode: Int, errMsg: String)
    }

    interface PlayerPrepareEvent : ISubscribe {
        fun onPlayerPrepared(context: Long)
    }

    interface PlayerActionEvent : ISubscribe {
        fun onPlayerStop(context: Long, isPlayCompletion: Boolean)
    }
}
