/*
 * Calls textRichText on the IM chat service when clicked, and skips the call if that service is
 * not registered.
 */
package com.dorvarex.girgir.personal.settings

import android.view.View
import com.dorvarex.girgir.im.IIMChatService
import tv.athena.core.axis.Axis

object TextRichTextListener : View.OnClickListener {
    override fun onClick(v: View) {
        Axis.getService(IIMChatService::class.java)
                ?.textRichText()
    }
}
