/*
 * Plays one local audio file at a time through an Android MediaPlayer and reports its lifecycle on
 * the Sly message bus as prepared, error and stop events, each tagged with a numeric play token.
 * startPlay first tears down any previous player and takes a fresh token. It then builds a new
 * player and prepares it asynchronously. The prepared callback starts playback, and the completion
 * callback runs the same teardown as a manual stop. The caller's thread and the player callbacks
 * share the mediaPlayer reference, the started flag and the token. Every real teardown bumps the
 * token, so a token handed out earlier stops matching.
 */
package com.dorvarex.girgir.music.provider

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.dorvarex.girgir.blinddate.music.api.IMediaPlayer
import com.dorvarex.girgir.blinddate.music.api.MediaPlayerEvent
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.music.R
import net.slog.SLoggerFactory
import java.util.concurrent.atomic.AtomicLong
import tv.athena.annotation.ServiceRegister
import tv.athena.util.AppContext

@ServiceRegister(
    serviceInterface = com.dorvarex.girgir.blinddate.music.api.IMediaPlayer::class
)
class MediaPlayerImpl : IMediaPlayer {

    private var mediaPlayer: MediaPlayer? = null

    @Volatile
    private var started = false

    private val logger = SLoggerFactory.getLogger("MediaPlayerImpl")
    /**
     * Seeded with epoch seconds and bumped on each start and each real teardown; starting from T,
     * startPlay returns T+1, and stopping that play moves the token to T+2.
     */
    private var playToken = AtomicLong(System.currentTimeMillis() / 1000)

    override fun startPlay(filePath: String): Long {
        // Must run before the new token is taken, because a teardown also increments the token and
        // would otherwise make the returned value stale at once.
        stopPlay() // 保证上一次的Play已停止
        val context = playToken.incrementAndGet()
        innerStartPlay(context, filePath)
        logger.info("startPlay $context")
        return context
    }

    private fun innerStartPlay(context: Long, filePath: String) {
        logger.info("innerStartPlay $filePath")
        try {
            val audioManager = AppContext.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_NORMAL
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(filePath)
            // A natural end reuses the stop path with stopAuto = true, so listeners get a
            // StopEvent flagged as automatic rather than a separate completion event.
            mediaPlayer?.setOnCompletionListener {
                logger.info("CompletionListener")
                stopPlayInner(true)
            }
            mediaPlayer?.setOnPreparedListener {
                tv.athena.core.sly.Sly.postMessage(MediaPlayerEvent.PreparedEvent(context))
                startPlayback()
            }
            mediaPlayer?.setOnErrorListener { _, what, _ ->
                val message = ResUtil.getString(R.string.this_song_cannot_open)
                tv.athena.core.sly.Sly.postMessage(
                    MediaPlayerEvent.ErrorEvent(
                        context,
                        what,
                        message
                    )
                )
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener; the player stays held until the next stop.
                true
            }
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            // If setup throws after the MediaPlayer was created, mediaPlayer is still non-null, so
            // the next stopPlayInner still stops and releases it.
            logger.error("innerStartPlay error ", e)
            tv.athena.core.sly.Sly.postMessage(
                MediaPlayerEvent.ErrorEvent(
                    context,
                    MediaPlayer.MEDIA_ERROR_UNKNOWN,
                    ResUtil.getString(R.string.this_song_cannot_open)
                )
            )
        }
    }

    private fun startPlayback() {
        // Prevents a second start() on the same play; stopPlayInner clears the flag.
        if (!started) {
            started = true
            mediaPlayer?.start()
        }
    }

    override fun stopPlay(context: Long) {
        // Ignores stale tokens, so a caller holding the token of a stopped or replaced play cannot
        // stop a newer one.
        if (context != playToken.get()) return
        stopPlay()
    }

    override fun stopPlay() {
        stopPlayInner()
    }

    private fun stopPlayInner(stopAuto: Boolean = false) {
        logger.info("stopPlayInner $stopAuto $started")
        if (started || mediaPlayer != null) {
            started = false
            // The event carries the token of the play being stopped, because it is read before the
            // increment at the end of this block.
            tv.athena.core.sly.Sly.postMessage(
                MediaPlayerEvent.StopEvent(
                    playToken.get(),
                    stopAuto
                )
            )
            try {
                mediaPlayer?.stop()
                mediaPlayer?.release()
            } catch (e: Exception) {
                logger.error("stopPlay error ", e)
            }
            mediaPlayer = null
            playToken.incrementAndGet()
        }
    }
}
