/*
 * Provides two ReplacementSpans, one drawing an image and one drawing restyled text, which share a
 * private helper that turns an alignment word into the y of the content's top edge. Each getSize
 * raises the line's ascent when its content is taller than the line, and each draw then places the
 * content between the line's top and bottom by that helper.
 */
package com.ixnezo.richtextparser.richtext

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/**
 * Spans that place content on the line by an alignment: "top", "center", "baseline" or "bottom" (the default).
 */
object RichTextSpans {

    /**
     * Any string other than the first three, a typo included, falls through to bottom alignment.
     * Example: top 0, bottom 40, content 20 high with "center" gives 0 + (40 - 0 - 20) / 2 = 10.
     */
    private fun offset(align: String, contentHeight: Int, top: Int, y: Int, bottom: Int): Float =
        when (align) {
            "top" -> top.toFloat()
            "center" -> top + (bottom - top - contentHeight) / 2f
            "baseline" -> (y - contentHeight).toFloat()
            else -> (bottom - contentHeight).toFloat()
        }

    /** Draws a drawable in place of the text it covers, sized by the drawable's bounds. */
    class ImageSpan(val drawable: Drawable) : ReplacementSpan() {
        private var align = "bottom"

        fun setAlign(align: String) {
            this.align = align
        }

        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            // Height is bounds.bottom and width is bounds.right, which equal the drawable's size
            // only when its bounds start at 0,0.
            val height = drawable.bounds.bottom
            if (fm != null) {
                val lineHeight = fm.descent - fm.ascent
                if (height > lineHeight) {
                    fm.ascent -= height - lineHeight
                    fm.top = fm.ascent
                }
            }
            return drawable.bounds.right
        }

        override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
            top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            // save and restore keep the translate from shifting later drawing on the shared
            // canvas.
            canvas.save()
            canvas.translate(x, offset(align, drawable.bounds.bottom, top, y, bottom))
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    /** Draws its text with its own size, colour, underline, padding and alignment. Null values keep the line's. */
    class TextStyleSpan : ReplacementSpan() {
        private var fontSize: Float? = null
        private var color: Int? = null
        private var align = "bottom"
        private var underline = false
        private var paddingLeft = 0
        private var paddingTop = 0
        private var paddingRight = 0
        private var paddingBottom = 0

        fun setFontSize(size: Float?) { fontSize = size }
        fun setColor(color: Int?) { this.color = color }
        fun setAlign(align: String) { this.align = align }
        fun setUnderline(underline: Boolean?) { this.underline = underline == true }
        fun setPaddingLeft(px: Int) { paddingLeft = px }
        fun setPaddingTop(px: Int) { paddingTop = px }
        fun setPaddingRight(px: Int) { paddingRight = px }
        fun setPaddingBottom(px: Int) { paddingBottom = px }

        /**
         * Works on a copy so the overrides leave the line's paint alone; underline is always set,
         * so false clears an inherited underline.
         */
        private fun styled(paint: Paint): Paint = Paint(paint).also { p ->
            fontSize?.let { p.textSize = it }
            color?.let { p.color = it }
            p.isUnderlineText = underline
        }

        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            val p = styled(paint)
            if (fm != null) {
                val own = p.fontMetricsInt
                // Top and bottom padding count towards the height, so the line can grow even when
                // the font alone fits.
                val height = own.descent - own.ascent + paddingTop + paddingBottom
                val lineHeight = fm.descent - fm.ascent
                if (height > lineHeight) {
                    fm.ascent -= height - lineHeight
                    fm.top = fm.ascent
                }
            }
            return (p.measureText(text ?: "", start, end) + paddingLeft + paddingRight).toInt()
        }

        override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
            top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            val p = styled(paint)
            val fm = p.fontMetricsInt
            val height = fm.descent - fm.ascent + paddingTop + paddingBottom
            val boxTop = offset(align, height, top, y, bottom)
            // The ascent is negative, hence the minus. Example: boxTop 10, paddingTop 4, ascent
            // -20 gives a baseline of 34.
            val baseline = boxTop + paddingTop - fm.ascent
            canvas.drawText(text ?: "", start, end, x + paddingLeft, baseline, p)
        }
    }
}
