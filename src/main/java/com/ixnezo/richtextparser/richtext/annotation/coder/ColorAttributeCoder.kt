package com.ixnezo.richtextparser.richtext.annotation.coder

import android.graphics.Color
import kotlin.reflect.KClass

/**
 * Colours as "#RRGGBB" or "#AARRGGBB" (or a colour name Color.parseColor knows); null when unparsable.
 */
class ColorAttributeCoder : IAttributeCoder {
    override fun attributeDecode(type: KClass<*>, value: String): Any? =
        try {
            Color.parseColor(value.trim())
        } catch (e: IllegalArgumentException) {
            null
        }

    override fun attributeEncode(value: Any): String? =
        (value as? Int)?.let { String.format("#%08X", it) }
}
