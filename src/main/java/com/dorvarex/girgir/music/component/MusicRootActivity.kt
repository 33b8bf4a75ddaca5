/*
 * Lists the songs a room can play: the local songs known to IMusicApi, followed by the songs saved
 * in the music repository. Both are turned into SongInfo, so one list feeds the ListView. The list
 * is rebuilt in onResume, so songs saved on the search page show on return, and again after a
 * scan. A scan needs read-storage permission. It queries MediaStore on the IO dispatcher, drops
 * ids already known and adds the rest only if the local limit allows. A tap hands the song to
 * IRoomMusicPlayApi and names it on top until the finish callback clears it.
 */
package com.dorvarex.girgir.music.component

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.blinddate.music.api.IMusicApi
import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.blinddate.music.callback.IRoomMusicPlayFinishCallback
import com.dorvarex.girgir.blinddate.music.data.LocalMusic
import com.dorvarex.girgir.blinddate.music.data.Song
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.music.data.SongInfo
import com.jxenternet.honeylove.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

/**
 * The music page of a room: the user's local songs (found by a scan of the device's music) and saved
 * songs; a tap plays one into the room, the playing one is named on top. Also the entry to the song search.
 */
class MusicRootActivity : BaseActivity() {

    /**
     * Row i of the adapter is song i here, so showSongs refills both together and a click position
     * finds its song.
     */
    private val songs = ArrayList<SongInfo>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_root)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        val list = findViewById<ListView>(R.id.music_root_list)
        list.adapter = adapter
        // getOrNull makes a position with no song do nothing.
        list.setOnItemClickListener { _, _, position, _ -> songs.getOrNull(position)?.let { play(it) } }
        findViewById<View>(R.id.music_root_search).setOnClickListener {
            startActivity(Intent(this, HotMusicSearchActivity::class.java))
        }
        findViewById<View>(R.id.music_root_scan).setOnClickListener {
            withPermission(object : PermissionCallback {
                override fun hasPermission() = scanLocalSongs()

                override fun noPermission() = ToastUtil.show(R.string.music_scan_no_permission)
            }, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { showSongs() }
    }

    private suspend fun showSongs() {
        // Local songs carry no singer, so singer is "". That is what makes their row show the name
        // alone.
        val local = Axis.getService(IMusicApi::class.java)?.getLocalMusicList().orEmpty()
            .map { SongInfo(it.musicId, it.musicName, "", it.size, it.path, it.addTimestamp) }
        val saved = Axis.getService(IMusicRepositoryApi::class.java)?.getSongList().orEmpty()
            .map { SongInfo(it.musicId, it.musicName, it.musicSinger, it.size, it.path, it.addTimestamp) }
        songs.clear()
        songs.addAll(local + saved)
        adapter.clear()
        // A row with an empty singer (a local song) shows only the name; the others use
        // music_song_item with name and singer.
        adapter.addAll(songs.map { if (it.singer.isEmpty()) it.name else getString(R.string.music_song_item, it.name, it.singer) })
        // The empty view shows only when both sources gave no song.
        findViewById<View>(R.id.music_root_empty).visibility = if (songs.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Adds the device's music files not listed yet, unless they would pass the local list's limit. */
    private fun scanLocalSongs() {
        val music = Axis.getService(IMusicApi::class.java) ?: return
        lifecycleScope.launch {
            // Ids already in the local list; a file found again by the scan is dropped by its
            // musicId.
            val known = music.getLocalMusicList().map { it.musicId }.toSet()
            val found = withContext(Dispatchers.IO) { queryMusicFiles() }.filter { it.musicId !in known }
            // All or nothing: when isLocalSongOverSize refuses the count of new files, none of
            // them is added. The list is still redrawn below.
            if (found.isNotEmpty() && !music.isLocalSongOverSize(found.size)) {
                music.addLocalMusicList(found)
            }
            showSongs()
        }
    }

    private fun queryMusicFiles(): List<LocalMusic> {
        val columns = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED)
        val found = ArrayList<LocalMusic>()
        // Only rows with IS_MUSIC not 0 are read. use closes the cursor, and a null cursor leaves
        // the list empty.
        contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, "${MediaStore.Audio.Media.IS_MUSIC} != 0", null, null)?.use {
            while (it.moveToNext()) {
                // Indexes follow the columns array: 0 id, 1 title, 2 size, 3 path, 4 date added.
                // DATE_ADDED is in seconds, so 1700 becomes 1 700 000 ms. A null title or path
                // becomes "".
                found.add(LocalMusic(it.getLong(0).toString(), it.getString(1) ?: "", it.getLong(2), it.getString(3) ?: "", it.getLong(4) * 1000))
            }
        }
        return found
    }

    private fun play(song: SongInfo) {
        val playing = findViewById<TextView>(R.id.music_root_playing)
        playing.text = song.name
        // The name is shown before the call. When the room player reports the song finished, the
        // name is cleared and the room player is stopped.
        Axis.getService(IRoomMusicPlayApi::class.java)?.startMusic(Song(song), object : IRoomMusicPlayFinishCallback {
            override fun onSongPlayFinish() {
                playing.text = ""
                Axis.getService(IRoomMusicPlayApi::class.java)?.stopPlayingMusic()
            }
        })
    }
}
