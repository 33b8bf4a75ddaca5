package com.dorvarex.girgir.commonresource.widget.emoji

/**
 * One emoji of EmojiList.json: its name and its Unicode code point, shown as the emoji text.
 */
class EmojiItem {
    private var name: String = ""
    private var codePoint: Int = 0

    fun setName(name: String) {
        this.name = name
    }

    fun setUnicode(codePoint: Int) {
        this.codePoint = codePoint
    }

    /** The emoji as text (empty for code point 0). */
    fun getUnicode(): String = if (codePoint > 0) String(Character.toChars(codePoint)) else ""
}
