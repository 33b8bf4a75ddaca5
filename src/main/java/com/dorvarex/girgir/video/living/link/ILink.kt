package com.dorvarex.girgir.video.living.link

import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.core.IBaseApi

/** The mic link of the current room: linking/applying state, local mic and camera, leaving. */
interface ILink : IBaseApi {
    val isLinkingData: MutableLiveData<Boolean>

    val isApplyingData: MutableLiveData<Boolean>

    /** When the accepted invite result arrived (ms), 0 when not linked. */
    fun getInviteInterConnectResultTime(): Long

    fun operateMic(uid: Long)

    fun operateCamera(uid: Long)

    fun getIsMicOpen(uid: Long): Boolean

    fun amIOnMicSeat(): Boolean

    fun applyLink()

    fun leaveLink(uid: Long, notifyServer: Boolean)

    /** Sets the local media of the link: 0 = audio and video, 1 = audio only, 2 = video only. */
    fun changeLiveMediaType(mediaType: Int)
}

fun ILink.getIsLinkingData(): MutableLiveData<Boolean> = isLinkingData

fun ILink.getIsApplyingData(): MutableLiveData<Boolean> = isApplyingData
