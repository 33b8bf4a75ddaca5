package com.ixnezo.richtextparser.xml.xmlobjdecode.node

/**
 * An object built from one XML element: its attributes, its text and its child elements.
 */
interface XmlObjectNode {
    fun setAttribute(name: String, value: String)

    /** The object for a child element, or null to skip that child. */
    fun createChildNode(name: String): XmlObjectNode?

    fun setText(text: String)

    /** A child built by createChildNode, once its element has ended. */
    fun addNode(obj: XmlObjectNode)
}
