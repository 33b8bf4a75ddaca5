package com.dorvarex.girgir.richtext.api

import android.content.Context
import android.widget.TextView

/**
 * Renders the server's rich-text XML (text, images, links) into a TextView.
 */
interface IRichTextService {
    fun init()

    fun showRichText(context: Context, textView: TextView, xmlStr: String, onClickLink: ((String) -> Unit)?)
}
