/*
 * Success callback that ignores the sent Msg, reports the pair 1, 1 to MessageSendReporter, then
 * shows the im_send_wx_message_toast string as a toast.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.util.MessageSendReporter
import com.jxenternet.honeylove.R

internal object SendTemplateTextOnSuccess: (Msg) -> Unit {
    override fun invoke(it: Msg) {
        MessageSendReporter.report(1, 1)
        ToastUtil.show(R.string.im_send_wx_message_toast)
    }
}
