/*
 * Groups the music playback subscriptions: state changes carrying MusicPlayInfo, the end of
 * playback with the previous song ID (nullable), and progress reports.
 */
package com.dorvarex.girgir.blinddate.music.callback

import com.dorvarex.girgir.blinddate.music.data.MusicPlayInfo
import com.dorvarex.girgir.framework.moduletransfer.ISubscribe

/**
 * 音乐播放的回调
 */

interface IMusicPlayCallback {

    //播放状态回调
    interface IMusicPlayStateChangeNotify : ISubscribe {
        fun onMusicPlayStateChange(playInfo: MusicPlayInfo)
    }

    //播放结束的上一播放歌曲ID回调
    interface IMusicPlayTerminalNotify : ISubscribe {
        fun onMusicPlayTerminalNotify(lastSongId: String?)
    }

    //播放进度通知
    interface IMusicPlayProcessNotify : ISubscribe {
        /**
         * Reports volume together with the current position and total length, both in
         * milliseconds.
         */
        fun onAudioFileVolume(volume: Long, currentMs: Long, totalMs: Long)
    }
}
