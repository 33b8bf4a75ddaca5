/*
 * Queue dialog that offers the recommended room and enters it through IBlinddate on confirm.
 * setRoom must come before the confirm click.
 */
package com.dorvarex.girgir.home.page.home

import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.home.dialogs.QueueDialog
import com.girgir.proto.nano.FindYouMission
import tv.athena.core.axis.Axis

/** Offers a new user the recommended room and enters it on confirm. */
class DiversionDialog : QueueDialog() {
    private var room: FindYouMission.NewUserRecommendRoom? = null

    fun setRoom(room: FindYouMission.NewUserRecommendRoom): DiversionDialog {
        this.room = room
        return this
    }

    override fun message() = "有一个热闹的房间正在等你，快去看看吧"

    override fun confirmText() = "进入房间"

    override fun onConfirm() {
        // Without a room set, confirming only closes the dialog.
        val sid = room?.sid ?: return
        Axis.getService(IBlinddate::class.java)?.enterDateRoom(requireContext(), "2", sid, null, null, null, true)
    }
}
