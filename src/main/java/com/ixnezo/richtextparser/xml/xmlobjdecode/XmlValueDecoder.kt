package com.ixnezo.richtextparser.xml.xmlobjdecode

import android.util.TypedValue
import com.ixnezo.richtextparser.richtext.RichTextContextHolder

/**
 * Decodes attribute values and element text.
 */
object XmlValueDecoder {
    private val DIMEN = Regex("^\\s*(-?\\d+(?:\\.\\d+)?)\\s*(px|dp|dip|sp)?\\s*$", RegexOption.IGNORE_CASE)

    /**
     * "12dp", "12sp" or "12px" in pixels; a bare number is dp. Null for null or unparsable values.
     */
    fun parseDimen(value: String?): Int? {
        val match = value?.let { DIMEN.find(it) } ?: return null
        val number = match.groupValues[1].toFloat()
        val unit = when (match.groupValues[2].lowercase()) {
            "px" -> return number.toInt()
            "sp" -> TypedValue.COMPLEX_UNIT_SP
            else -> TypedValue.COMPLEX_UNIT_DIP
        }
        val metrics = RichTextContextHolder.context.resources.displayMetrics
        return TypedValue.applyDimension(unit, number, metrics).toInt()
    }

    /**
     * Element text with the escapes the XML parser leaves: "\n" becomes a line break and "\t" a tab.
     */
    fun decodeText(text: String): String = text.replace("\\n", "\n").replace("\\t", "\t")
}
