/*
 * Groups three subscriber callbacks for song-list events: a general change with no payload,
 * removal of one SongInfo, and addition of a mutable list of songs.
 */
package com.dorvarex.girgir.music.callback

import com.dorvarex.girgir.framework.moduletransfer.ISubscribe
import com.dorvarex.girgir.music.data.SongInfo

interface ISongListCallback {
    interface ISongListChangeNotify : ISubscribe {
        fun onSongListChangeListener()
    }

    interface IRemoveSongNotify : ISubscribe {
        fun onRemoveSong(songInfo: SongInfo)
    }

    interface IAddSongNotify : ISubscribe {
        fun onAddSong(songList: MutableList<SongInfo>)
    }
}
