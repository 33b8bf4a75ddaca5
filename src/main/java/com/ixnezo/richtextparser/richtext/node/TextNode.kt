/*
 * Models a run of styled text: the element's content is decoded and stored, attributes set color,
 * font size, underline, alignment and four paddings, and toSpannableString wraps the text in
 * spans. Bottom-aligned text with no padding attribute gets standard Android spans, while any
 * other alignment or any padding moves all styling into one RichTextSpans.TextStyleSpan. Encoding
 * writes the stored text as the element's content after the reflective attributes.
 */
package com.ixnezo.richtextparser.richtext.node

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import com.ixnezo.richtextparser.richtext.RichTextRender.RichTextRenderParam
import com.ixnezo.richtextparser.richtext.RichTextSpans
import com.ixnezo.richtextparser.richtext.annotation.RichTextAttributeName
import com.ixnezo.richtextparser.richtext.annotation.RichTextNodeName
import com.ixnezo.richtextparser.richtext.annotation.coder.ColorAttributeCoder
import com.ixnezo.richtextparser.xml.XmlWriter
import com.ixnezo.richtextparser.xml.xmlobjdecode.XmlValueDecoder
import net.slog.SLog

@RichTextNodeName("text")
open class TextNode : BaseRichTextNode() {

    @RichTextAttributeName(
        name = "color",
        coder = ColorAttributeCoder::class
    )
    @JvmField
    var color: Int? = null

    /**
     * Not annotated, so the reflective setAttribute never reaches it; only setText fills it, after
     * decoding.
     */
    private var text: String = ""

    /**
     * The XML attribute "size" maps to fontSize through the reflective path here, unlike IconNode
     * which intercepts "size" itself.
     */
    @RichTextAttributeName(name = "size")
    @JvmField
    var fontSize: String? = null

    @RichTextAttributeName(name = "underline")
    @JvmField
    var underline: Boolean? = null

    /**
     * Filled from the attribute spelled "algin", as in IconNode.
     */
    @RichTextAttributeName(name = "algin")
    @JvmField
    var align: String? = null

    @RichTextAttributeName(name = "paddingleft")
    @JvmField
    var paddingLeft: String? = null

    @RichTextAttributeName(name = "paddingtop")
    @JvmField
    var paddingTop: String? = null

    @RichTextAttributeName(name = "paddingright")
    @JvmField
    var paddingRight: String? = null

    @RichTextAttributeName(name = "paddingbottom")
    @JvmField
    var paddingBottom: String? = null

    override fun setAttribute(name: String, value: String) {
        super.setAttribute(name, value)
    }

    override fun setText(text: String) {
        this.text = XmlValueDecoder.decodeText(text)
    }

    override fun encodeExtras(write: XmlWriter) {
        // The text is written even when empty.
        write.writeText(this.text)
    }

    /**
     * Protected and given its own message, so a subclass can style a string other than the stored
     * text.
     */
    protected fun buildSpannableString(
        view: View?, msg: String, param: RichTextRenderParam?
    ): SpannableString {
        val t = msg
        val ss = SpannableString(t)
        val fontSizeInt = XmlValueDecoder.parseDimen(fontSize)
        SLog.info(
            "RichTextTextNode", "[toSpannableString] fontsize=$fontSize size=$fontSizeInt"
        )
        val aligin = align ?: "bottom"
        // The plain path needs all four paddings absent, not zero: paddingleft="0dp" still
        // switches to TextStyleSpan.
        if (aligin == "bottom" && null == paddingLeft
            && null == paddingTop && null == paddingRight && null == paddingBottom
        ) {
            fontSizeInt?.let {
                //设置字体大小
                val fontSizeSpan = AbsoluteSizeSpan(it, false)
                // Inclusive at the start and exclusive at the end, so text inserted before the
                // span takes its style while text appended after does not.
                ss.setSpan(
                    fontSizeSpan, 0, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            //设置颜色
            color?.let {
                val span = ForegroundColorSpan(it)
                ss.setSpan(span, 0, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            //如果需要下划线
            if (underline == true) {
                val underlineSpan = UnderlineSpan();
                ss.setSpan(underlineSpan, 0, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        } else {
            val style = RichTextSpans.TextStyleSpan()
            style.setFontSize(fontSizeInt?.toFloat())
            style.setColor(color)
            style.setAlign(aligin)
            style.setUnderline(underline)
            // Missing paddings become 0 only on this path.
            val pl = XmlValueDecoder.parseDimen(paddingLeft) ?: 0
            val pt = XmlValueDecoder.parseDimen(paddingTop) ?: 0
            val pr = XmlValueDecoder.parseDimen(paddingRight) ?: 0
            val pb = XmlValueDecoder.parseDimen(paddingBottom) ?: 0
            style.setPaddingLeft(pl)
            style.setPaddingTop(pt)
            style.setPaddingRight(pr)
            style.setPaddingBottom(pb)
            ss.setSpan(style, 0, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return ss
    }

    override suspend fun toSpannableString(
        view: View?, param: RichTextRenderParam
    ): SpannableStringBuilder? {
        // Empty text yields null rather than an empty builder, unlike IconNode's empty result.
        if (text.isEmpty()) return null
        return SpannableStringBuilder(
            buildSpannableString(view, text, param)
        )
    }
}
