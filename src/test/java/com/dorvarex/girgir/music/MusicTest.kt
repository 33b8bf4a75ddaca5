/*
 * Exercises the music pages and services against the backend replacement. setUp resets Backend,
 * logs in, and seeds three room songs whose urls point at zero-filled files in filesDir. Tests
 * reach the services through Axis and drive MusicRootActivity and HotMusicSearchActivity with
 * buildTracked and idleUntil. They check the saved-song repository, room playback, the preview
 * MediaPlayer and device scanning, which reads through the DeviceMusic provider. Saved songs are
 * read through the repository inside runBlocking, so every check sees what the store holds at that
 * moment.
 */
package com.dorvarex.girgir.music

import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.blinddate.music.api.IMediaPlayer
import com.dorvarex.girgir.blinddate.music.api.IMusicApi
import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.blinddate.music.data.LocalMusic
import com.dorvarex.girgir.blinddate.music.data.MusicAddData
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.music.component.HotMusicSearchActivity
import com.dorvarex.girgir.music.component.MusicRootActivity
import com.dorvarex.girgir.music.database.MusicDatabase
import com.dorvarex.girgir.music.database.entity.MusicEntity
import com.girgir.proto.nano.RoomPlayCenter
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.live.api.broadcast.AudioFilePlayer
import tv.athena.live.api.broadcast.BroadcastComponent
import android.media.MediaPlayer
import java.io.File

/** The music pages and services: saved songs, song search, room playback and the preview player. */
@RunWith(RobolectricTestRunner::class)
class MusicTest {

    /**
     * A getter, so each use looks the service up again; the !! fails the test if the service is
     * not registered.
     */
    private val repository get() = Axis.getService(IMusicRepositoryApi::class.java)!!

    @Before
    fun logIn() {
        // Reset comes before login and seeding, so no song or user left by an earlier test is
        // visible.
        Backend.reset()
        logInWithSmsCode("13800138019")
        // The titles are chosen so that "sunny" matches two songs (ids 1 and 3) and "rainy"
        // matches one.
        listOf(1L to "Sunny Day", 2L to "Rainy Night", 3L to "Sunny Road").forEach { (id, title) ->
            Backend.addMusic(RoomPlayCenter.RoomMusicInfo().apply {
                // Each song gets its own 16000-byte file named song<id>.mp3, and its size field
                // equals that file's length.
                this.id = id; name = title; singer = "Jay"; url = songFile("song$id.mp3", 16_000).path; size = 16_000
            })
        }
    }

    /**
     * Writes the given number of zero bytes, replacing any earlier content, and returns the File.
     */
    private fun songFile(name: String, bytes: Int) = File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeBytes(ByteArray(bytes)) }

    private fun savedSongs() = runBlocking { repository.getSongList() }

    private fun openSearch(): HotMusicSearchActivity {
        val root = buildTracked(MusicRootActivity::class.java).setup().get()
        idleUntil(5)
        root.findViewById<View>(R.id.music_root_search).performClick()
        // The search page is built from the Intent the root page started, so whatever the root put
        // into it reaches the page.
        return buildTracked(HotMusicSearchActivity::class.java, shadowOf(root).nextStartedActivity).setup().get()
    }

    /**
     * Setting the text and firing IME_ACTION_SEARCH takes the same path as pressing search on the
     * keyboard.
     */
    private fun HotMusicSearchActivity.search(keyword: String) {
        val input = findViewById<EditText>(R.id.main_search_input)
        input.setText(keyword)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun HotMusicSearchActivity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.song_search_list)
        // Robolectric runs no layout pass on its own; measuring and laying out at 1080x1920 binds
        // the visible rows so that their view holders exist. The !! fails the test if the position
        // was not laid out.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun searchFindsSongsAndSavesAndRemovesThem() {
        val search = openSearch()
        search.search("sunny")
        val list = search.findViewById<RecyclerView>(R.id.song_search_list)
        // Two rows, for "Sunny Day" and "Sunny Road".
        assertTrue(idleUntil { list.adapter?.itemCount == 2 })
        val favorite = search.row(0).findViewById<TextView>(R.id.search_song_favorite)
        assertEquals(search.getString(R.string.music_song_save), favorite.text.toString())

        favorite.performClick()
        // Saving the first row must store exactly one song, "Sunny Day".
        assertTrue(idleUntil { savedSongs().map { it.musicName } == listOf("Sunny Day") })
        assertEquals(search.getString(R.string.music_song_saved), search.row(0).findViewById<TextView>(R.id.search_song_favorite).text.toString())

        // a new search marks the saved song; saving it again removes it and the page says so
        search.search("sunny")
        // The new search rebinds the rows, so each check fetches the row again instead of reusing
        // the earlier view.
        assertTrue(idleUntil { search.row(0).findViewById<TextView>(R.id.search_song_favorite).text.toString() == search.getString(R.string.music_song_saved) })
        search.row(0).findViewById<View>(R.id.search_song_favorite).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == search.getString(R.string.music_room_search_removed_from_song_list) })
        assertTrue(savedSongs().isEmpty())
        assertEquals(search.getString(R.string.music_song_save), search.row(0).findViewById<TextView>(R.id.search_song_favorite).text.toString())
    }

    @Test
    fun searchWithoutKeywordOrResults() {
        val search = openSearch()
        search.search("")
        // An empty keyword is refused at once with a toast, so no waiting is needed.
        assertEquals(search.getString(R.string.music_room_search_keyword_is_empty), ShadowToast.getTextOfLatestToast())
        search.search("nothing like this")
        // With no match, the empty tip must show while both the list and the loading view are
        // hidden.
        assertTrue(idleUntil { search.findViewById<View>(R.id.search_tv_music_empty_tip).visibility == View.VISIBLE })
        assertEquals(View.GONE, search.findViewById<View>(R.id.song_search_list).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun savedSongsBelongToTheirUser() {
        repository.addSongs(listOf(MusicAddData("7", "Moon", "Li", 10, "/sdcard/moon.mp3", 0)))
        // This row goes straight into the DAO under uid + 1, so getSongList must leave it out and
        // return only the song saved for the current user.
        MusicDatabase.getInstance().musicDao().insert(MusicEntity().apply { musicId = "8"; musicName = "Other's"; userId = AuthHelper.getUid() + 1 })
        assertTrue(idleUntil { savedSongs().isNotEmpty() })
        val saved = savedSongs().single()
        assertEquals(listOf("7", "Moon", "Li", "/sdcard/moon.mp3"), listOf(saved.musicId, saved.musicName, saved.musicSinger, saved.path))
        assertEquals(AuthHelper.getUid(), saved.userId)
        repository.removeMusic("7")
        assertTrue(savedSongs().isEmpty())
    }

    @Test
    fun savedSongPlaysIntoTheRoomUntilItsEnd() {
        val file = songFile("room.mp3", 32_000) // 2 s at 128 kbit/s
        repository.addSongs(listOf(MusicAddData("5", "Room Song", "Jay", 32_000, file.path, 0)))
        assertTrue(idleUntil { savedSongs().isNotEmpty() })
        val root = buildTracked(MusicRootActivity::class.java).setup().get()
        val list = root.findViewById<ListView>(R.id.music_root_list)
        // Finds the index of the adapter item that reads "title - singer"; the result is -1 until
        // the list has loaded that song.
        val row = { (0 until list.adapter.count).indexOfFirst { list.adapter.getItem(it) == "Room Song - Jay" } }
        assertTrue(idleUntil { row() >= 0 })
        // A null view with id 0 is enough to run the list's item click listener for that position.
        list.performItemClick(null, row(), 0)

        val player = Axis.getService(IRoomMusicPlayApi::class.java)!!
        assertTrue(player.isMusicPlaying())
        assertTrue(AudioFilePlayer.isPublishing(file.path))
        assertEquals(2, BroadcastComponent.audioSourceType) // the music and the open mic
        assertEquals("Room Song", root.findViewById<TextView>(R.id.music_root_playing).text.toString())
        idleUntil(10)
        player.pausePlayingSong()
        val paused = player.getSongDuration()
        // The duration is 2000 ms, matching the 32000-byte file read at 16000 bytes per second.
        assertEquals(2000L, paused.second)
        // After some played time the paused position must lie strictly inside the song.
        assertTrue(paused.first in 1..1999)
        idleUntil(10)
        // Further idle time while paused must leave the progress unchanged.
        assertEquals(paused.first, player.getSongPlayProgress())

        // the mic closed while paused: the stream carries the music only
        val link = ServiceHub.getInstance().getService(ILink::class.java)!!
        link.operateMic(AuthHelper.getUid())
        player.resumePlayingSong()
        link.operateMic(AuthHelper.getUid())
        assertEquals(1, BroadcastComponent.audioSourceType)
        // After resuming, the song runs to its end: the playing label clears and the file is no
        // longer published.
        assertTrue(idleUntil { root.findViewById<TextView>(R.id.music_root_playing).text.isEmpty() })
        assertFalse(AudioFilePlayer.isPublishing(file.path))
        assertFalse(player.isMusicPlaying())
        // quitting the room stops a song that plays
        list.performItemClick(null, row(), 0)
        // A song started again from the list must stop as soon as the room is quit.
        Axis.getService(IMusicApi::class.java)!!.quitRoom()
        assertFalse(player.isMusicPlaying())
        assertFalse(AudioFilePlayer.isPublishing(file.path))
    }

    /**
     * Reads the service's private mediaPlayer field by reflection; null means no preview player
     * exists at that moment.
     */
    private fun previewPlayer(): MediaPlayer? = Axis.getService(IMediaPlayer::class.java)!!.let { impl ->
        impl.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(impl) as MediaPlayer?
    }

    @Test
    fun tappedSongPlaysItsPreviewUntilThePageCloses() {
        (1L..3L).forEach {
            // Registers a 5000 ms duration and a 100 ms preparation delay for each seeded path, so
            // the shadow player can prepare those sources.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(File(RuntimeEnvironment.getApplication().filesDir, "song$it.mp3").path),
                ShadowMediaPlayer.MediaInfo(5000, 100))
        }
        // The controller is kept so the page can later be paused, stopped and destroyed.
        val controller = buildTracked(HotMusicSearchActivity::class.java).setup()
        val search = controller.get()
        search.search("rainy")
        assertTrue(idleUntil { search.findViewById<RecyclerView>(R.id.song_search_list).adapter?.itemCount == 1 })
        search.row(0).performClick()
        assertTrue(idleUntil { previewPlayer()?.let { shadowOf(it).state } == ShadowMediaPlayer.State.STARTED })
        controller.pause().stop().destroy()
        // Destroying the page must release the preview player and clear the field.
        assertNull(previewPlayer())
    }

    @Test
    fun previewStoppedBeforeItIsReadyNeverStarts() {
        val path = songFile("slow.mp3", 100).path
        // A 1000 ms preparation delay means the stop below arrives before the player is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(5000, 1000))
        val media = Axis.getService(IMediaPlayer::class.java)!!
        val token = media.startPlay(path)
        // The instance is captured before stopping, because stopping clears the field.
        val player = previewPlayer()!!
        media.stopPlay(token)
        idleUntil(20)
        assertNull(previewPlayer())
        assertFalse(shadowOf(player).state == ShadowMediaPlayer.State.STARTED)
    }

    /** The device's music files, served as MediaStore serves them (_id, title, size, data, date_added). */
    class DeviceMusic : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores uri, selection, arguments and sort, and returns every stored row in the
         * requested projection; each row's values must therefore follow that column order.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { files.forEach { addRow(it) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Shared by every provider instance and every test, so a test clears it before filling
             * it.
             */
            val files = ArrayList<Array<Any>>()
        }
    }

    @Test
    fun scanAddsTheDeviceMusicOnceUpToTheLimit() {
        // "media" is the MediaStore authority, so queries on MediaStore URIs reach this provider.
        Robolectric.setupContentProvider(DeviceMusic::class.java, "media")
        DeviceMusic.files.clear()
        DeviceMusic.files += arrayOf<Any>(1L, "Local A", 100L, "/sdcard/Music/a.mp3", 1_700_000_000L)
        DeviceMusic.files += arrayOf<Any>(2L, "Local B", 200L, "/sdcard/Music/b.mp3", 1_700_000_001L)
        val root = buildTracked(MusicRootActivity::class.java).setup().get()
        idleUntil(5)
        val scan = root.findViewById<View>(R.id.music_root_scan)
        scan.performClick()
        val asked = shadowOf(root).lastRequestedPermission
        // Answers the permission request as denied, which must end the scan with the no-permission
        // toast.
        root.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(root.getString(R.string.music_scan_no_permission), ShadowToast.getTextOfLatestToast())

        // With the permission granted, later scans no longer depend on a request result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val list = root.findViewById<ListView>(R.id.music_root_list)
        // Two scans over the same two files must each leave exactly two rows, so a rescan adds no
        // duplicates.
        repeat(2) {
            (list.adapter as ArrayAdapter<*>).clear() // refilled when this scan is done
            scan.performClick()
            assertTrue(idleUntil { list.adapter.count == 2 })
        }
        val music = Axis.getService(IMusicApi::class.java)!!
        // date_added is in seconds and LocalMusic holds milliseconds: 1_700_000_001 × 1000 =
        // 1_700_000_001_000.
        assertEquals(LocalMusic("2", "Local B", 200, "/sdcard/Music/b.mp3", 1_700_000_001_000L), music.getLocalMusicList()[1])

        // 2 listed + 499 new would pass 500: nothing is added and the user is told
        (3L..501L).forEach { DeviceMusic.files += arrayOf<Any>(it, "Song $it", 1L, "/sdcard/Music/$it.mp3", 0L) }
        scan.performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == root.getString(R.string.music_max_size_limit) })
        // The refused scan must leave the stored list and the shown list unchanged.
        assertEquals(2, music.getLocalMusicList().size)
        assertEquals(2, list.adapter.count)
    }
}
