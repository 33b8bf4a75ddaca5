package com.dorvarex.girgir.music.component

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.blinddate.music.callback.IRoomMusicPlayFinishCallback
import com.dorvarex.girgir.blinddate.music.data.MusicAddData
import com.dorvarex.girgir.blinddate.music.data.Song
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.music.data.SongInfo
import com.jxenternet.honeylove.R
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

/**
 * The music page of a room: the user's saved songs (a tap plays one into the room, the playing one is
 * named on top) and the entry to the song search.
 */
class MusicRootActivity : BaseActivity() {

    private val songs = ArrayList<MusicAddData>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_root)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        val list = findViewById<ListView>(R.id.music_root_list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> songs.getOrNull(position)?.let { play(it) } }
        findViewById<View>(R.id.music_root_search).setOnClickListener {
            startActivity(Intent(this, HotMusicSearchActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val saved = Axis.getService(IMusicRepositoryApi::class.java)?.getSongList().orEmpty()
            songs.clear()
            songs.addAll(saved)
            adapter.clear()
            adapter.addAll(saved.map { getString(R.string.music_song_item, it.musicName, it.musicSinger) })
            findViewById<View>(R.id.music_root_empty).visibility = if (saved.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun play(song: MusicAddData) {
        val playing = findViewById<TextView>(R.id.music_root_playing)
        playing.text = song.musicName
        val info = SongInfo(song.musicId, song.musicName, song.musicSinger, song.size, song.path, song.addTimestamp)
        Axis.getService(IRoomMusicPlayApi::class.java)?.startMusic(Song(info), object : IRoomMusicPlayFinishCallback {
            override fun onSongPlayFinish() {
                playing.text = ""
            }
        })
    }
}
