package com.ixnezo.richtextparser.richtext.node

/**
 * Has no members and does not extend BaseRichTextNode.
 */
class RichTextNodePlaceholder4
