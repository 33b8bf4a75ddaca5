package com.ixnezo.richtextparser.richtext.node

/**
 * Declares no members and does not extend BaseRichTextNode.
 */
class RichTextNodePlaceholder2
