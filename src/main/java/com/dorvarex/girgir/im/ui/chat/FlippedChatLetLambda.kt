package com.dorvarex.girgir.im.ui.chat

import com.girgir.proto.nano.FindYouPrivilege
import tv.athena.klog.api.KLog

/** The result of the automatic hello sent when the peer opened a flipped chat. */
internal class FlippedChatLetLambda(
    private val notice: FindYouPrivilege.OpenFlippedChatNotice,
    private val outer: OpenFlippedChatNoticeLambda
) : (Boolean) -> Unit {
    override fun invoke(sent: Boolean) {
        KLog.i("ChatBusinessViewModel", "flipped chat hello \"${notice.openContent}\" sent $sent by $outer")
    }
}
