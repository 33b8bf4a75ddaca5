// Stand-in for the tv.athena live SDK: the audio file player of the broadcast component, which mixes a
// file into the published stream. It plays no sound: a file's length is taken from its size at
// 128 kbit/s, the position moves with the main looper's clock, each interval reports volume and
// position to the callback, and the end reports event 6. A file that can't be read does not play.
package tv.athena.live.api.broadcast

import android.os.Handler
import android.os.Looper
import com.thunder.livesdk.IThunderAudioFilePlayerEventCallback
import java.io.File

interface IAudioFilePlayer {
    fun play(path: String, intervalMs: Int, callback: IThunderAudioFilePlayerEventCallback?, publish: Boolean)
    fun pause(path: String)
    fun resume(path: String)
    fun stop(path: String)
    fun setPlayVolume(path: String, volume: Int)
    fun getCurrentPlayTimeMS(path: String): Long
    fun getTotalPlayTimeMS(path: String): Long
    fun getPlayerLocalVolume(path: String): Int
    fun setPlayerLocalVolume(path: String, volume: Int)
}

object AudioFilePlayer : IAudioFilePlayer {
    const val EVENT_END = 6
    private const val BYTES_PER_MS = 16L

    private class Track(val totalMs: Long, val intervalMs: Long, val callback: IThunderAudioFilePlayerEventCallback?, val published: Boolean) {
        var positionMs = 0L
        var playing = true
        var volume = 100
        var localVolume = 100
        val tick: Runnable = object : Runnable {
            override fun run() {
                if (!playing) return
                positionMs = minOf(totalMs, positionMs + intervalMs)
                callback?.onAudioFileVolume(volume.toLong(), positionMs, totalMs)
                if (positionMs >= totalMs) {
                    playing = false
                    tracks.values.remove(this@Track)
                    callback?.onAudioFileStateChange(EVENT_END, 0)
                } else {
                    handler.postDelayed(this, intervalMs)
                }
            }
        }
    }

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val tracks = HashMap<String, Track>()

    /** Whether [path] plays into the published stream now. */
    fun isPublishing(path: String): Boolean = tracks[path]?.let { it.playing && it.published } == true

    override fun play(path: String, intervalMs: Int, callback: IThunderAudioFilePlayerEventCallback?, publish: Boolean) {
        stop(path)
        val file = File(path)
        if (!file.canRead()) return
        val track = Track(file.length() / BYTES_PER_MS, intervalMs.toLong().coerceAtLeast(1), callback, publish)
        tracks[path] = track
        handler.postDelayed(track.tick, track.intervalMs)
    }

    override fun pause(path: String) {
        val track = tracks[path] ?: return
        track.playing = false
        handler.removeCallbacks(track.tick)
    }

    override fun resume(path: String) {
        val track = tracks[path] ?: return
        if (track.playing) return
        track.playing = true
        handler.postDelayed(track.tick, track.intervalMs)
    }

    override fun stop(path: String) {
        tracks.remove(path)?.let {
            it.playing = false
            handler.removeCallbacks(it.tick)
        }
    }

    override fun setPlayVolume(path: String, volume: Int) {
        tracks[path]?.volume = volume
    }

    override fun getCurrentPlayTimeMS(path: String): Long = tracks[path]?.positionMs ?: 0

    override fun getTotalPlayTimeMS(path: String): Long = tracks[path]?.totalMs ?: 0

    override fun getPlayerLocalVolume(path: String): Int = tracks[path]?.localVolume ?: 0

    override fun setPlayerLocalVolume(path: String, volume: Int) {
        tracks[path]?.localVolume = volume
    }
}
