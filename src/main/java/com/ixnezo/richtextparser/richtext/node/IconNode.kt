/*
 * Models an icon element whose attributes give an image source (url or resource name), size,
 * corner, circle shape, alpha, alignment and padding, and renders it as one ImageSpan over the
 * placeholder text "[icon]". The size attribute is intercepted before the reflective path: it is
 * resolved to a dimen resource and kept in private fields that encodeExtras writes back. At render
 * time the target width and height are worked out first, then loadDrawable tries the caller's
 * image loader and falls back to the image builder, with nine-patch urls loaded as bitmaps and
 * wrapped in a NinePatch drawable.
 */
package com.ixnezo.richtextparser.richtext.node

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import com.ixnezo.richtextparser.framework.kt.dimenToPixel
import com.ixnezo.richtextparser.framework.kt.parseResId
import com.ixnezo.richtextparser.framework.kt.runSuspend
import com.ixnezo.richtextparser.framework.ninepatch.NinePatchChunk
import com.ixnezo.richtextparser.richtext.RichTextContextHolder
import com.ixnezo.richtextparser.richtext.RichTextRender.RichTextImageRequest
import com.ixnezo.richtextparser.richtext.RichTextRender.RichTextRenderParam
import com.ixnezo.richtextparser.richtext.RichTextSpans
import com.ixnezo.richtextparser.richtext.annotation.RichTextAttributeName
import com.ixnezo.richtextparser.richtext.annotation.RichTextNodeName
import com.ixnezo.richtextparser.richtext.annotation.coder.UrlAttributeCoder
import com.ixnezo.richtextparser.xml.XmlWriter
import com.ixnezo.richtextparser.xml.xmlobjdecode.XmlValueDecoder
import net.slog.SLog

@RichTextNodeName("icon")
class IconNode : BaseRichTextNode() {


    @RichTextAttributeName(name = "iconResId")
    @JvmField
    var iconResId: String? = null

    /**
     * 如果配置size，以此为准设置图片大小
     */
    private var sizePx: Int? = null

    /**
     * Set together with sizePx in setAttribute, holding the raw text exactly as received.
     */
    private var sizeValue: String? = null

    @RichTextAttributeName(name = "width")
    @JvmField
    var width: String? = null

    @RichTextAttributeName(name = "height")
    @JvmField
    var height: String? = null

    @RichTextAttributeName(
        name = "url",
        coder = UrlAttributeCoder::class
    )
    @JvmField
    var url: String = ""

    @RichTextAttributeName(name = "cornerDimen")
    @JvmField
    var cornerDimen: String? = null

    @RichTextAttributeName(name = "scaleType")
    @JvmField
    var scaleType: String? = null

    @RichTextAttributeName(name = "circle")
    @JvmField
    var circle: Boolean? = null

    @RichTextAttributeName(name = "alpha")
    @JvmField
    var alpha: Float? = null

    /**
     * Filled from the attribute spelled "algin"; the base class match ignores case but not
     * spelling.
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

    fun getSizePx(): Int? {
        return sizePx
    }

    override fun setAttribute(name: String, value: String) {
        when (name) {
            "size" -> {
                // The value is turned into a resource name, so size "24" looks up dimen "px24dp"
                // in the app package; getIdentifier yields 0 when no such dimen exists, which
                // leaves sizePx null while sizeValue still keeps the text.
                val c = RichTextContextHolder.context
                val id = c.resources.getIdentifier(
                    "px${value}dp", "dimen", c.packageName
                )
                sizeValue = value
                sizePx = if (id == 0) {
                    null
                } else {
                    dimenToPixel(id)
                }
            }
            else -> {
                super.setAttribute(name, value)
            }
        }
    }

    override fun encodeExtras(write: XmlWriter) {
        // Nothing is written when the size did not resolve, so an unresolvable size is dropped on
        // encode.
        sizePx?.let {
            // Writes the size value as it was read, so reading it back resolves the same dimen.
            write.writeAttribute("size", sizeValue ?: it.toString())
        }
        super.encodeExtras(write)
    }

    override suspend fun toSpannableString(
        view: View?,
        param: RichTextRenderParam
    ): SpannableStringBuilder? {
        return runSuspend {
            val ssb = SpannableStringBuilder()
            // Size wins over width and height: a size resolving to 48px gives 48 by 48 even with
            // width set; with none of them the loader receives 0.
            val desirW = getSizePx() ?: XmlValueDecoder.parseDimen(width) ?: 0
            val desirH = getSizePx() ?: XmlValueDecoder.parseDimen(height) ?: 0
            val drawable1 = loadDrawable(param, desirW, desirH)
            // When no drawable loads, an empty builder is returned rather than null, so the icon
            // simply produces no text.
            if (null != drawable1) {
                //用drawable替换"[icon]"
                val iconSpan = SpannableString("[icon]")
                val pl = XmlValueDecoder.parseDimen(paddingLeft) ?: 0
                val pt = XmlValueDecoder.parseDimen(paddingTop) ?: 0
                // Bounds take the drawable's intrinsic size, not desirW or desirH, shifted by
                // padding; a 40 by 40 drawable with paddingLeft 4px and paddingTop 2px gets
                // Rect(4, 2, 44, 42).
                drawable1.bounds =
                    Rect(pl, pt, pl + drawable1.intrinsicWidth, pt + drawable1.intrinsicHeight)
                SLog.info(
                    "RichTextIconNode",
                    "load drawable success w=${drawable1.intrinsicWidth} h=${drawable1.intrinsicHeight} bounds=${drawable1.bounds} desirW=$desirW desirH=$desirH"
                )
                val span = RichTextSpans.ImageSpan(drawable1)
                span.setAlign(align ?: "bottom")
                iconSpan.setSpan(span, 0, iconSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.append(iconSpan)
            }
            return@runSuspend ssb
        }
    }

    fun loadDrawable(
        param: RichTextRenderParam, desirW: Int, desirH: Int
    ): Drawable? {
        // 使用自定义的图片加载器
        val custom = param.imageLoader?.loadImageUrl(url, desirW, desirH, 10000)
        if (custom != null) {
            return custom
        }
        // 默认图片加载逻辑
        val request = RichTextImageRequest(
            loadingPoint = 10000L,
            url = url,
            drawableRes = iconResId?.let { parseResId(it) } ?: 0,
            cornerPx = XmlValueDecoder.parseDimen(cornerDimen) ?: 0,
            circle = circle ?: false,
            desirW = desirW,
            desirH = desirH,
            scaleType = scaleType ?: ""
        )
        // Takes the nine-patch path only when the first ".9." in the url starts at or after
        // lastIndex minus 9, that is within the last ten characters; for "a.9.png" lastIndex is 6,
        // the limit is -3 and the match at 1 passes.
        val drawable = if (url.indexOf(
                ".9.", startIndex = 0, ignoreCase = false
            ) >= 0 && url.indexOf(
                ".9.", startIndex = 0, ignoreCase = false
            ) >= url.lastIndex - 9
        ) {
            // .9图片按NinePatch处理
            param.imageBuilder?.getBitmapAwait(request)?.let { bitmap ->
                bitmap.density = 320
                NinePatchChunk.create9PatchDrawable(
                    RichTextContextHolder.context,
                    bitmap,
                    ""
                )
            }
        } else {
            param.imageBuilder?.getDrawableAwait(request)
        }
        drawable?.let {
            val f = alpha ?: 1.0f
            // Alpha is applied only for values from 0 up to but not including 1; 0.5 gives 127,
            // while 1 or out-of-range values leave the drawable's alpha untouched.
            if (f < 1.0f && f >= 0f) {
                it.alpha = (f * 255).toInt()
            }
        }
        return drawable
    }
}
