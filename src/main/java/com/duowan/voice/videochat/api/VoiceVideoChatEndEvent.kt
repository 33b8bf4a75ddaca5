/*
 * Immutable SlyMessage event carrying a uid, a duration and the chat's ChatType.
 */
package com.duowan.voice.videochat.api

import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.framework.util.DontProguardClass
import tv.athena.core.sly.SlyMessage

@DontProguardClass
data class VoiceVideoChatEndEvent (
    val uid: Long,
    val duration: Int,
    val chatType: ChatType,
) : SlyMessage {

}
