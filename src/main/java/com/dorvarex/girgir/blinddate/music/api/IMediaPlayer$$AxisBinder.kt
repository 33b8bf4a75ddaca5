/*
 * Lets Axis build MediaPlayerImpl as the IMediaPlayer; each buildAxisPoint call returns a new
 * instance.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.music.provider.MediaPlayerImpl

import tv.athena.core.axis.AxisProvider

class `IMediaPlayer$$AxisBinder`: AxisProvider<IMediaPlayer> {
    override fun buildAxisPoint(c: Class<IMediaPlayer>): IMediaPlayer {
        return MediaPlayerImpl()
    }
}
