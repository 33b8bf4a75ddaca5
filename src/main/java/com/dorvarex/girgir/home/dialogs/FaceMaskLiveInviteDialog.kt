package com.dorvarex.girgir.home.dialogs

import com.dorvarex.girgir.home.api.IHomeService
import tv.athena.core.axis.Axis

/** Invites the user to a masked video match; [setSource] tells where it was shown ("0" waiting queue, "1" backup). */
class FaceMaskLiveInviteDialog : QueueDialog() {
    private var source = "0"

    fun setSource(source: String): FaceMaskLiveInviteDialog {
        this.source = source
        return this
    }

    override fun message() = "戴上面具，和有缘人视频聊聊吧"

    override fun confirmText() = "去匹配"

    override fun onConfirm() {
        Axis.getService(IHomeService::class.java)?.tryEnterVideoMatch()
    }
}
