package com.ixnezo.richtextparser.richtext.annotation

import com.ixnezo.richtextparser.richtext.annotation.coder.DefaultAttributeCoder
import com.ixnezo.richtextparser.richtext.annotation.coder.IAttributeCoder
import kotlin.reflect.KClass

/**
 * The XML attribute a public node field is read from and written to, and the coder that converts it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class RichTextAttributeName(
    val name: String,
    val coder: KClass<out IAttributeCoder> = DefaultAttributeCoder::class
)
