// Stand-in for the Thunder RTC SDK: the callback of media extra info (small data riding on the media
// stream) sent by this device and received from the others in the room.
package com.thunder.livesdk

import java.nio.ByteBuffer

interface IThunderMediaExtraInfoCallback {
    fun onSendMediaExtraInfoFailedStatus(status: Int)
    fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int)
    fun onRecvMixAudioInfo(uid: String?, infos: ArrayList<ThunderEventHandler.MixAudioInfo>?)
    fun onRecvMixVideoInfo(uid: String?, infos: ArrayList<ThunderEventHandler.MixVideoInfo>?)
}
