package com.ixnezo.richtextparser.richtext.annotation.coder

import kotlin.reflect.KClass

/**
 * Converts between an attribute string and a field value; null means "no value".
 */
interface IAttributeCoder {
    fun attributeDecode(type: KClass<*>, value: String): Any?
    fun attributeEncode(value: Any): String?
}
