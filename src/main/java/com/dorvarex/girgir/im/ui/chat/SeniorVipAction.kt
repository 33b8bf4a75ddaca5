/*
 * Long-press action that asks the server to change the status of one message, but only for senior
 * VIP users. It first checks the network and then the user's VIP level. Eligible users queue a
 * status-change task, and all others see a tips dialog instead.
 */
package com.dorvarex.girgir.im.ui.chat

import android.view.View
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.task.RoomMsgStatusTask
import com.dorvarex.girgir.im.ui.dialog.SeniorVipTipsDialog
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.vip.VipHelper
import com.yy.spf.proto.nano.SpfImcustom
import kotlin.jvm.functions.Function0
import tv.athena.util.NetworkUtils

internal class SeniorVipAction(
    private val listener: ChatLongClickListener,
    private val msgType: MsgType,
    val msgWithUser: MsgWithUser,
    private val view: View
) : Function0<Unit> {
    override fun invoke() {
        // Without a network connection, the action stops before either the VIP check or the
        // dialog.
        if (!NetworkUtils.isNetworkAvailable(listener.fragment.requireContext())) {
            ToastUtil.show(com.dorvarex.girgir.im.R.string.network)
            return
        }
        if (VipHelper.checkVipLevel(UserVipLevel.SENIOR)) {
            // A new Msg carries the request for the same session. It points at the target message
            // through changeMsgUuid rather than modifying that message directly.
            val msg = Msg(msgWithUser.msg.sessionUid)
            msg.statusChange = SpfImcustom.StatusChangeMsg()
            msg.statusChange!!.changeType = 2
            msg.statusChange!!.changeMsgUuid = msgWithUser.msg.uuid
            // The task is queued in the repository rather than run here, so this method returns
            // before the change takes effect.
            IMDataRepository.offerTask(RoomMsgStatusTask(true, listOf(msg)))
        } else {
            SeniorVipTipsDialog().show(listener.fragment.requireActivity())
        }
    }
}
