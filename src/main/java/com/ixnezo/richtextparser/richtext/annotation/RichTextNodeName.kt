package com.ixnezo.richtextparser.richtext.annotation

/**
 * The XML element name of a rich-text node class.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RichTextNodeName(val name: String)
