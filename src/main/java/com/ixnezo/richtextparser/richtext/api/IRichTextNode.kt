package com.ixnezo.richtextparser.richtext.api

import android.text.SpannableStringBuilder
import android.view.View
import com.ixnezo.richtextparser.richtext.RichTextRender.RichTextRenderParam
import com.ixnezo.richtextparser.xml.XmlWriter
import com.ixnezo.richtextparser.xml.xmlobjdecode.node.XmlObjectNode

/**
 * A rich-text element: decoded from XML, encoded back, and rendered as styled text.
 */
interface IRichTextNode : XmlObjectNode {
    fun encode(write: XmlWriter)

    suspend fun toSpannableString(view: View?, param: RichTextRenderParam): SpannableStringBuilder?
}
