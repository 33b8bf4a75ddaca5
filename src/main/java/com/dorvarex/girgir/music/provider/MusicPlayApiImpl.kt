package com.dorvarex.girgir.music.provider

import com.dorvarex.girgir.blinddate.music.api.IMediaPlayer
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.music.api.IMusicPlayApi
import tv.athena.core.axis.Axis

/**
 * Room songs go through IRoomMusicPlayApi, previews of online songs through IMediaPlayer; only the
 * preview this class started is stopped by stopPlayOnlineSong.
 */
class MusicPlayApiImpl : IMusicPlayApi {

    private var previewToken = -1L

    override fun stopPlayingMusic(keepPreview: Boolean) {
        Axis.getService(IRoomMusicPlayApi::class.java)?.stopPlayingMusic()
        if (!keepPreview) {
            stopPlayOnlineSong()
        }
    }

    override fun playOnlineSong(url: String) {
        previewToken = Axis.getService(IMediaPlayer::class.java)?.startPlay(url) ?: -1L
    }

    override fun stopPlayOnlineSong() {
        Axis.getService(IMediaPlayer::class.java)?.stopPlay(previewToken)
    }
}
