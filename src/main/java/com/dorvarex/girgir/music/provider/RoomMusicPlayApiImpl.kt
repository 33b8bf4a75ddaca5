/*
 * Plays a song into the live room through the broadcast component's audio file player, and also
 * receives that player's callbacks as an IThunderAudioFilePlayerEventCallback. Every player call
 * is keyed by songPath, which startMusic sets and stopPlayingMusic resets to empty. Before play
 * and resume, it sets an audio source type based on whether the current user's mic is open. Volume
 * callbacks from the player are forwarded on the Sly bus. The end-of-file state change is reported
 * to the callback registered by the latest startMusic.
 */
package com.dorvarex.girgir.music.provider

import android.util.Log
import com.dorvarex.girgir.RoomSession
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.blinddate.music.callback.IRoomMusicPlayFinishCallback
import com.dorvarex.girgir.blinddate.music.callback.RoomMusicEvent
import com.dorvarex.girgir.blinddate.music.data.Song
import com.dorvarex.girgir.framework.model.LongPair
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.video.living.link.ILink
import com.thunder.livesdk.IThunderAudioFilePlayerEventCallback
import net.slog.SLoggerFactory
import tv.athena.annotation.ServiceRegister
import tv.athena.live.api.broadcast.IAudioFilePlayer

@ServiceRegister(serviceInterface = IRoomMusicPlayApi::class)
class RoomMusicPlayApiImpl : IThunderAudioFilePlayerEventCallback(), IRoomMusicPlayApi {

    companion object {
        private const val TAG = "RoomMusicPlayApiImpl"
    }

    private val logger = SLoggerFactory.getLogger("RoomMusicPlayApiImpl")
    private var finishCallback: IRoomMusicPlayFinishCallback? = null

    /**
     * Volume is kept as a fraction and multiplied by this when sent to the player, so the default
     * 0.6 becomes 60.
     */
    private val volumeScale = 100f
    private var musicVolume = 0.6f

    private var songPath = ""
    private var playing = false
    private var savedPlayerVolume = 0

    /**
     * PUBLICATION lets concurrent first calls each run the initializer but keeps only the first
     * result; that result, null included, is cached for this object's lifetime, tied to the
     * RoomSession current at first use.
     */
    private val audioFilePlayerLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        RoomSession.current().broadcastComponentApi?.audioFilePlayer
    }

    init {
        initialize()
    }

    /**
     * Order matters: stopPlayingMusic clears finishCallback and songPath, so the new callback and
     * path are stored only after it, and the volume is applied last so it targets the new path.
     */
    override fun startMusic(song: Song, finishCallback: IRoomMusicPlayFinishCallback) {
        // 确保停止之前的歌曲
        stopPlayingMusic()
        // 添加监听回调
        this.finishCallback = finishCallback
        // 设置为未暂停
        songPath = song.path
        playing = true
        // Runs before play, so the source type matching the current mic state is in place before
        // the file starts.
        resetAudioSourceType(isResume = false)
        // 播放
        getAudioFilePlayer()?.play(song.path, 500, this, true)
        //  设置音量
        setMusicVolume(musicVolume)
    }

    override fun getCurrentVolume(): Float {
        return musicVolume
    }

    override fun setMusicVolume(volume: Float) {
        musicVolume = volume
        getAudioFilePlayer()?.setPlayVolume(
            songPath,
            (volumeScale * volume).toInt()
        )
    }

    override fun getSongPlayProgress(): Long {
        // Returns 0 when no player is available.
        return getAudioFilePlayer()?.getCurrentPlayTimeMS(songPath) ?: 0
    }

    override fun getSongDuration(): LongPair<Long, Long> {
        // The pair is (current position, total length) in milliseconds, with either part 0 when
        // there is no player.
        return LongPair(getSongPlayProgress(), getAudioFilePlayer()?.getTotalPlayTimeMS(songPath) ?: 0)
    }

    override fun pausePlayingSong() {
        getAudioFilePlayer()?.pause(songPath)
        playing = false
    }

    override fun resumePlayingSong() {
        resetAudioSourceType(isResume = true)
        getAudioFilePlayer()?.resume(songPath)
        playing = true
    }

    override fun stopPlayingMusic() {
        logger.info("[stopPlayingMusic] path: $songPath")
        if (songPath.isNotEmpty()) {
            getAudioFilePlayer()?.stop(songPath)
        }
        songPath = ""
        playing = false
        finishCallback = null
    }

    override fun isMusicPlaying(): Boolean {
        return playing
    }

    override fun mutePlayerLocalVolumeToZero() {
        // Saves the current local volume so resumePlayerLocalVolume can restore it; 0 is saved
        // when there is no player.
        savedPlayerVolume = getAudioFilePlayer()?.getPlayerLocalVolume(songPath) ?: 0
        getAudioFilePlayer()?.setPlayerLocalVolume(songPath, 0)
    }

    override fun resumePlayerLocalVolume() {
        // A saved 0 means nothing to restore, so the local volume is left as it is; the saved
        // value is not cleared after a restore.
        if (savedPlayerVolume == 0) {
            return
        }
        getAudioFilePlayer()?.setPlayerLocalVolume(songPath, savedPlayerVolume)
    }

    override fun onAudioFileVolume(volume: Long, currentMs: Long, totalMs: Long) {
        Log.i(
            TAG,
            "onAudioFileVolume() volume: $volume, currentMs: $currentMs, totalMs: $totalMs"
        )
        // Each volume report from the player is reposted unchanged as an AudioFileVolumeEvent.
        tv.athena.core.sly.Sly.postMessage(
            RoomMusicEvent.AudioFileVolumeEvent(
                volume,
                currentMs,
                totalMs
            )
        )
    }

    override fun onAudioFileStateChange(event: Int, errorCode: Int) {
        Log.i(TAG, "onAudioFileStateChange() event: $event, errorCode: $errorCode")
        // 6: playback stopped at the end of the file
        if (event == 6) {
            finishCallback?.onSongPlayFinish()
        }
    }

    private fun initialize() {
    }

    private fun getAudioFilePlayer(): IAudioFilePlayer? {
        return audioFilePlayerLazy.value
    }

    /**
     * The mic state is read for the current uid through the room's ILink service; when that
     * service is missing, null is passed to AccountStateHelper.isTrue. isResume only affects the
     * log line.
     */
    private fun resetAudioSourceType(isResume: Boolean) {
        val openMic = AccountStateHelper.isTrue(
            RoomSession.current().getService(ILink::class.java)?.getIsMicOpen(tv.athena.auth.api.AuthHelper.getUid())
        )
        if (openMic) {
            RoomSession.current().broadcastComponentApi?.setAudioSourceType(2)
        } else {
            RoomSession.current().broadcastComponentApi?.setAudioSourceType(1)
            RoomSession.current().broadcastComponentApi?.stopLocalAudioStream(false)
        }
        tv.athena.klog.api.KLog.i(TAG, "resetAudioSourceType() openMic: $openMic, isResume: $isResume")
    }
}
