package com.ixnezo.richtextparser.richtext.annotation.coder

import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.reflect.KClass

/**
 * URL-encoded attribute text (UTF-8), so a url's own quotes and ampersands survive the XML.
 */
class UrlAttributeCoder : IAttributeCoder {
    override fun attributeDecode(type: KClass<*>, value: String): Any? = URLDecoder.decode(value, "UTF-8")

    override fun attributeEncode(value: Any): String? = URLEncoder.encode(value.toString(), "UTF-8")
}
