package com.dorvarex.girgir.orderreview

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/** Order-review punishments: init checks for pending notices, showNoticeDialog shows one. */
interface IOrderPunish {
    fun init()

    fun showNoticeDialog(content: String, activity: Activity)

    /** The audio/video ban of the current user: code 0 not banned, else its level and notice content. */
    fun queryAVBannedStatus(callback: (code: Int, content: String, level: Int, endTime: Long) -> Unit)

    /** The live-room ban of the current user: result 0 not banned, else banType (1 all rooms, 2 own room) and content. */
    fun queryAllRoomBannedStatus(callback: (result: Int, data: String, banType: Int, status: Int) -> Unit)

    /** The video punish notice pushed while in a room (null when none is pending). */
    fun observerVideoPunishNotice(owner: LifecycleOwner, observer: Observer<VideoPunishNotice?>)

    fun resetVideoPunishNotice()

    /**
     * Reports [targetUid] in the room of [presenterUid] for [type] (6 = voice call, 7 = video call):
     * the report goes to customer service.
     */
    fun report(presenterUid: Long?, type: Int, extra: String?, targetUid: Long?)

    fun reportPunish(presenterUid: Long?, type: Int, extra: String?, targetUid: Long?) = report(presenterUid, type, extra, targetUid)
}
