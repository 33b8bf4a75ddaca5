/*
 * Declares five empty classes in the rich-text node package, each without members or behavior.
 */
package com.ixnezo.richtextparser.richtext.node

class RichTextNodePlaceholder1

class RichTextNodePlaceholder2

class RichTextNodePlaceholder3

class RichTextNodePlaceholder4

class RichTextNodePlaceholder5
