/*
 * A room api (IBaseApi) that shows or hides the chat input for a given chat's extend info.
 */
package com.dorvarex.girgir.chatinput

import com.dorvarex.girgir.core.IBaseApi
import tv.athena.live.api.chatroom.ChatExtendInfo

/** The room's chat input component. */
interface IChatInput : IBaseApi {
    fun setShowChatInputComponent(info: ChatExtendInfo, show: Boolean)
}
