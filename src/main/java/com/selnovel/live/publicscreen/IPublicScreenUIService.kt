/*
 * Declares the public chat screen UI: attaching the chat view through a component manager,
 * plugging in nullable binders for system notices, entrance messages and external messages, and
 * controlling scrolling.
 */
package com.selnovel.live.publicscreen

import android.content.Context

import tv.athena.live.base.manager.ComponentManager

interface IPublicScreenUIService {

    fun initChatRoomView(viewResId: Int, context: Context, manager: ComponentManager)

    fun scollToEnd()

    fun setSystemNoticeBinder(binder: ISystemNoticeViewHolderBinder?)

    fun setEntranceWaterBinder(binder: IEntranceWaterViewHolderBinder?)

    fun setExternalMessageBinder(binder: IExternalViewHolderBinder?)

    fun setInterruptMsgCallback(callback: IInterruptMsgCallback?)

    fun removeChatRoomView()

    fun setScrollToEndFlag()

    fun setMessageFromSourceToRoaming()


    companion object
}
