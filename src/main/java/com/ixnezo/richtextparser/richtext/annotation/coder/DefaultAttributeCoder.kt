package com.ixnezo.richtextparser.richtext.annotation.coder

import kotlin.reflect.KClass

/**
 * Strings as they are; Int, Long, Float, Double and Boolean parsed (null when they do not parse).
 */
open class DefaultAttributeCoder : IAttributeCoder {
    override fun attributeDecode(type: KClass<*>, value: String): Any? = when (type) {
        String::class -> value
        Int::class -> value.trim().toIntOrNull()
        Long::class -> value.trim().toLongOrNull()
        Float::class -> value.trim().toFloatOrNull()
        Double::class -> value.trim().toDoubleOrNull()
        Boolean::class -> value.trim().lowercase().toBooleanStrictOrNull()
        else -> null
    }

    override fun attributeEncode(value: Any): String? = value.toString()
}
