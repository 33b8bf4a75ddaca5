/*
 * Pairs plain text with highlighted text and a click callback.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
class SpanEntity(
    var normalText: String,
    var highlightText: String,
    var callback: () -> Unit,
) {
    /**
     * Equality and hash use normalText alone, so entries that differ only in highlight or callback
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return normalText == (other as SpanEntity).normalText
    }

    override fun hashCode(): Int {
        return normalText.hashCode()
    }
}
