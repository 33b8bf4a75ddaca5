package com.ixnezo.richtextparser.richtext.node

/**
 * Empty body, and no IRichTextNode behaviour.
 */
class RichTextNodePlaceholder3
