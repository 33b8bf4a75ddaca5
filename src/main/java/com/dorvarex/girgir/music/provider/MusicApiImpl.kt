/*
 * Serves IMusicApi callers by opening MusicRootActivity and by reading, size-checking and adding
 * local songs. Song calls are delegated to the ISongListApi service, looked up from Axis on every
 * call. When that service is not available, reads fall back to an empty list or a count of zero,
 * and adds are skipped. Leaving a room stops playback through the IMusicPlayApi service.
 */
package com.dorvarex.girgir.music.provider

import android.app.Activity
import android.content.Intent
import com.dorvarex.girgir.blinddate.music.api.IMusicApi
import com.dorvarex.girgir.blinddate.music.data.LocalMusic
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.music.R
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.component.MusicRootActivity
import com.dorvarex.girgir.music.data.SongInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister

@ServiceRegister(
    serviceInterface = IMusicApi::class
)
class MusicApiImpl : IMusicApi {

    override fun toMusic(activity: Activity) {
        activity.startActivity(
            Intent(
                activity,
                MusicRootActivity::class.java
            )
        )
    }

    override fun getLocalMusicList(): List<LocalMusic> {
        return (tv.athena.core.axis.Axis.getService(ISongListApi::class.java))?.getLocalSongList() ?: ArrayList()
    }

    override fun isLocalSongOverSize(newSize: Int): Boolean {
        val size: Int = ((tv.athena.core.axis.Axis.getService(ISongListApi::class.java))?.getLocalMusicSize()
            ?: 0) + newSize
        // The limit applies to the total after adding: 490 stored plus 11 new gives 501, which is
        // over and shows the toast, while 489 plus 11 gives exactly 500 and passes.
        val isOver = size > 500
        if (isOver) {
            // The toast is posted to the main dispatcher so this check can be called from any
            // thread, and the result returns without waiting for the toast.
            GlobalScope.launch(Dispatchers.Main) {
                com.dorvarex.girgir.framework.util.ToastUtil.show(ResUtil.getString(R.string.music_max_size_limit))
            }
        }
        return isOver
    }

    override fun addLocalMusicList(locaList: List<LocalMusic>) {
        val list = mutableListOf<SongInfo>()
        locaList.forEach {
            // Fields are copied one to one, except the third SongInfo argument, which is always an
            // empty string here.
            list.add(SongInfo(it.musicId, it.musicName, "", it.size, it.path, it.addTimestamp))
        }
        (tv.athena.core.axis.Axis.getService(ISongListApi::class.java))?.addLocalMusic(list)
    }

    override fun joinRoom() {
    }

    override fun quitRoom() {
        (tv.athena.core.axis.Axis.getService(IMusicPlayApi::class.java)) ?.stopPlayingMusic(false)
    }
}
