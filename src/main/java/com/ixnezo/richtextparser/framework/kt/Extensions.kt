package com.ixnezo.richtextparser.framework.kt

import com.ixnezo.richtextparser.richtext.RichTextContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs blocking work (image loading) off the calling thread and returns its result.
 */
suspend fun <T> runSuspend(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** A dimension resource in pixels. */
fun dimenToPixel(resId: Int): Int = RichTextContextHolder.context.resources.getDimensionPixelSize(resId)

/**
 * A resource id from "123", "@drawable/name", "@mipmap/name" or a bare drawable name; 0 when unknown.
 */
fun parseResId(value: String): Int {
    value.trim().toIntOrNull()?.let { return it }
    val context = RichTextContextHolder.context
    val ref = value.trim().removePrefix("@")
    val type = ref.substringBefore('/', "drawable")
    val name = ref.substringAfter('/')
    return context.resources.getIdentifier(name, type, context.packageName)
}
