/*
 * Adds pre-room queries to the chatting-room view: preview visibility, the restart flag, and
 * loading of the target user's info.
 */
package com.dorvarex.girgir.video.videochat.abs

/**
 * 房间主界面接口
 */
interface IChatPreRoomMainView: IChattingRoomMainView{
    fun isPreViewVisible(): Boolean

    /**
     * get重连的值
     */
    fun getReStartValue(): Boolean

    /**
     * 获取到对方的用户信息
     */
    fun getTargetUserInfo()
}
