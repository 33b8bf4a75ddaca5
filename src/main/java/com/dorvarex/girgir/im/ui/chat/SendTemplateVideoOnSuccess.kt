/*
 * Ignores the sent Msg and reports the pair 1, 2 to MessageSendReporter.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.util.MessageSendReporter

internal object SendTemplateVideoOnSuccess: (Msg) -> Unit {
    override fun invoke(it: Msg) {
        MessageSendReporter.report(1, 2)
    }
}
