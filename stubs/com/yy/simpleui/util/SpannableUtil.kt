// Stand-in for the YY simple-UI library (com.yy.simpleui): builds styled text piece by piece.
package com.yy.simpleui.util

import android.text.SpannableStringBuilder
import android.text.Spanned

class SpannableUtil private constructor() {
    private val builder = SpannableStringBuilder()

    /** Appends [text] with each of [spans] covering it; null text appends nothing. */
    fun append(text: CharSequence?, vararg spans: Any): SpannableUtil {
        if (text.isNullOrEmpty()) return this
        val start = builder.length
        builder.append(text)
        spans.forEach { builder.setSpan(it, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }

    fun build(): SpannableStringBuilder = builder

    companion object {
        @JvmStatic
        fun newInstance() = SpannableUtil()
    }
}
