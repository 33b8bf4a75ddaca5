package com.ixnezo.richtextparser.richtext.node

/**
 * Empty body with no supertype beyond Any.
 */
class RichTextNodePlaceholder5
