// Stand-in for the tv.athena live SDK (watch component): listener of a room's mic seats and streams,
// and the watch component that holds the seats and calls its listeners.
package tv.athena.live.api.wath

import com.yy.liveplatform.proto.nano.LpfUser
import tv.athena.live.api.wath.bean.LineStreamInfo

interface MicInfoListener {
    fun onMicLiveStatusChange(position: Int, uid: Long, liveStatus: LiveStatus, mediaType: Int)
    fun onStreamChange(position: Int, liveStatus: LiveStatus, mediaType: Int, lineStreamInfo: LineStreamInfo, index: Int)
}

/** One mic seat: the user on it (null when empty). */
class MicInfoV2(val position: Int, val user: LpfUser.UserInfo?)

interface IWatchComponentApi {
    fun addMicInfoListener(listener: MicInfoListener)
    fun getMicInfo(position: Int): MicInfoV2?
}

object WatchComponent : IWatchComponentApi {
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<MicInfoListener>()
    private val seats = HashMap<Int, MicInfoV2>()

    override fun addMicInfoListener(listener: MicInfoListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun getMicInfo(position: Int): MicInfoV2? = seats[position]
}
