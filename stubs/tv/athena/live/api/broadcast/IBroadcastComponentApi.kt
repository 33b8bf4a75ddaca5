// Stand-in for the tv.athena live SDK: the broadcast component (RTC publishing through Thunder). A plain
// stand-in with no media: it records the room it joined, the preview target, the loudspeaker and the
// remote-stream switches it was given; media extra info sent here reaches no other device, so nothing is
// received. Leaving a room tells the link-mic server (lpfLiveinterconnect.closeLiveInterconnect), which
// ends a link in that room for the other side.
package tv.athena.live.api.broadcast

import android.view.View
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import java.nio.ByteBuffer
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceManager
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.bean.StartLiveParams

interface IBroadcastComponentApi {
    fun startLive(params: StartLiveParams)
    fun stopLive()
    /** The sid of the room joined by startLive, 0 when none. */
    fun getLiveSid(): Long
    fun getLiveBzType(): Int
    fun destroyBroadcastView()
    fun startPreview(view: View?)
    fun stopPreview()
    fun setPreviewZOrderOnTop(onTop: Boolean)
    fun switchLocalVideoContainer(container: View?)
    fun switchFrontCamera(front: Boolean)
    fun isLoudspeakerEnabled(): Boolean
    fun setLoudspeaker(volume: Int, callback: IDataCallback<Int>?)
    fun stopRemoteAudioStream(uid: String, stop: Boolean)
    fun stopAllRemoteAudioStreams(stop: Boolean)
    fun stopAllRemoteVideoStreams(stop: Boolean)
    fun setRemotePlayType(type: Int)
    fun setVideoEncoderConfig(config: ThunderVideoEncoderConfiguration)
    fun setRoomMode(mode: Int)
    fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback?)
    fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int): Int
    val audioFilePlayer: IAudioFilePlayer?
    /** 1 = the music only, 2 = the music and the mic. */
    fun setAudioSourceType(type: Int)
    fun stopLocalAudioStream(stop: Boolean)
}

/** The one broadcast component of the process. */
object BroadcastComponent : IBroadcastComponentApi {
    private var sid = 0L
    private var liveBzType = 0
    private var previewView: View? = null
    private var loudspeaker = false
    private var extraInfoCallback: IThunderMediaExtraInfoCallback? = null
    var frontCamera = true
        private set
    var previewOnTop = false
        private set
    var remotePlayType = 0
        private set
    var roomMode = 0
        private set
    var encoderConfig: ThunderVideoEncoderConfiguration? = null
        private set
    val stoppedRemoteAudio = HashSet<String>()
    var allRemoteAudioStopped = false
        private set
    var allRemoteVideoStopped = false
        private set

    /** Joins the room params.sid (a positive number) and answers 0, or refuses a bad sid. */
    override fun startLive(params: StartLiveParams) {
        val roomSid = params.sid.toLongOrNull() ?: 0L
        if (roomSid <= 0L) {
            params.callback?.onDataNotAvailable(-1, "bad sid ${params.sid}")
            return
        }
        sid = roomSid
        liveBzType = params.liveBzType
        params.callback?.onDataLoaded(0)
    }

    override fun stopLive() {
        if (sid != 0L) {
            val req = LpfLiveinterconnect.CloseLiveInterconnectReq().apply {
                this.sid = this@BroadcastComponent.sid
                businessType = liveBzType
            }
            ServiceManager.get()?.send("", "lpfLiveinterconnect", "closeLiveInterconnect", req, mapOf(),
                object : IMessageCallback<LpfLiveinterconnect.CloseLiveInterconnectResp> {
                    override fun get() = LpfLiveinterconnect.CloseLiveInterconnectResp()
                    override fun onMessageSuccess(response: MessageResponse<LpfLiveinterconnect.CloseLiveInterconnectResp>) {}
                    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {}
                })
        }
        sid = 0L
        liveBzType = 0
        previewView = null
    }

    override fun getLiveSid(): Long = sid
    override fun getLiveBzType(): Int = liveBzType
    override fun destroyBroadcastView() { previewView = null }
    override fun startPreview(view: View?) { previewView = view }
    override fun stopPreview() { previewView = null }
    override fun setPreviewZOrderOnTop(onTop: Boolean) { previewOnTop = onTop }
    override fun switchLocalVideoContainer(container: View?) { previewView = container }
    override fun switchFrontCamera(front: Boolean) { frontCamera = front }
    override fun isLoudspeakerEnabled(): Boolean = loudspeaker

    /** A volume above 0 turns the loudspeaker on, any other value off. */
    override fun setLoudspeaker(volume: Int, callback: IDataCallback<Int>?) {
        loudspeaker = volume > 0
        callback?.onDataLoaded(0)
    }

    override fun stopRemoteAudioStream(uid: String, stop: Boolean) {
        if (stop) stoppedRemoteAudio.add(uid) else stoppedRemoteAudio.remove(uid)
    }

    override fun stopAllRemoteAudioStreams(stop: Boolean) { allRemoteAudioStopped = stop }
    override fun stopAllRemoteVideoStreams(stop: Boolean) { allRemoteVideoStopped = stop }
    override fun setRemotePlayType(type: Int) { remotePlayType = type }
    override fun setVideoEncoderConfig(config: ThunderVideoEncoderConfiguration) { encoderConfig = config }
    override fun setRoomMode(mode: Int) { roomMode = mode }
    override fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback?) { extraInfoCallback = callback }
    override val audioFilePlayer: IAudioFilePlayer get() = AudioFilePlayer
    var audioSourceType = 0
        private set
    var localAudioStopped = false
        private set
    override fun setAudioSourceType(type: Int) { audioSourceType = type }
    override fun stopLocalAudioStream(stop: Boolean) { localAudioStopped = stop }

    /** Sends only inside a room: 0 there, -1 outside (reported to the callback as a failed status). */
    override fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int): Int {
        if (sid != 0L) return 0
        extraInfoCallback?.onSendMediaExtraInfoFailedStatus(-1)
        return -1
    }
}
