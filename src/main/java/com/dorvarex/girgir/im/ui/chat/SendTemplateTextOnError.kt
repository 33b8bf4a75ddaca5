/*
 * Ignores the Error and reports the pair 2, 1 to MessageSendReporter.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.util.MessageSendReporter
import com.hummer.im.Error

internal object SendTemplateTextOnError: (Error) -> Unit {
    override fun invoke(it: Error) {
        MessageSendReporter.report(2, 1)
    }
}
