/*
 * Builds XML into one buffer and leaves each start tag open until the element gets text, a child
 * or its end, so attributes can still be added then. An element with no content closes as
 * "<name/>", and text and attribute values share the same five-entity escaping.
 */
package com.ixnezo.richtextparser.xml

/**
 * Writes XML text: elements with their attributes, children and escaped text.
 */
class XmlWriter {
    private val out = StringBuilder()
    private var tagOpen = false

    private fun closeStartTag() {
        if (tagOpen) {
            out.append('>')
            tagOpen = false
        }
    }

    fun writeElement(name: String, body: XmlWriter.() -> Unit) {
        closeStartTag()
        out.append('<').append(name)
        tagOpen = true
        body()
        // Still open means the body wrote no text or child, so the element self-closes.
        if (tagOpen) {
            out.append("/>")
            tagOpen = false
        } else {
            out.append("</").append(name).append('>')
        }
    }

    /** Only valid before the element's text or children. */
    fun writeAttribute(name: String, value: String) {
        check(tagOpen) { "attribute $name written outside a start tag" }
        out.append(' ').append(name).append("=\"").append(escape(value)).append('"')
    }

    fun writeText(text: String) {
        closeStartTag()
        out.append(escape(text))
    }

    override fun toString(): String = out.toString()

    companion object {
        fun escape(s: String): String = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;")
    }
}
