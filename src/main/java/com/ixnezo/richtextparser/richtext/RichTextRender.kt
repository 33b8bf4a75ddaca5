package com.ixnezo.richtextparser.richtext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ixnezo.richtextparser.richtext.api.IRichTextCallBack

/**
 * What nodes render with: the app's image loader and link callback, and the image builder for resources.
 */
class RichTextRender {

    /** An image a node wants, with the size (0 = natural) and shape it asked for. */
    data class RichTextImageRequest(
        val loadingPoint: Long,
        val url: String,
        val drawableRes: Int,
        val cornerPx: Int,
        val circle: Boolean,
        val desirW: Int,
        val desirH: Int,
        val scaleType: String
    )

    interface IRichTextImageBuilder {
        fun getBitmapAwait(request: RichTextImageRequest): Bitmap?
        fun getDrawableAwait(request: RichTextImageRequest): Drawable?
    }

    class RichTextRenderParam(
        val imageLoader: IRichTextCallBack.IRichTextImageLoader? = null,
        val clickLink: IRichTextCallBack.IClickLink? = null,
        val imageBuilder: IRichTextImageBuilder? = ResourceImageBuilder
    )

    /**
     * Loads the request's drawable resource (urls are left to the app's image loader), scaled to the asked size.
     */
    object ResourceImageBuilder : IRichTextImageBuilder {
        override fun getBitmapAwait(request: RichTextImageRequest): Bitmap? {
            if (request.drawableRes == 0) return null
            return BitmapFactory.decodeResource(RichTextContextHolder.context.resources, request.drawableRes)
        }

        override fun getDrawableAwait(request: RichTextImageRequest): Drawable? {
            if (request.drawableRes == 0) return null
            val drawable = ContextCompat.getDrawable(RichTextContextHolder.context, request.drawableRes) ?: return null
            val w = if (request.desirW > 0) request.desirW else drawable.intrinsicWidth
            val h = if (request.desirH > 0) request.desirH else drawable.intrinsicHeight
            drawable.setBounds(0, 0, w, h)
            return drawable
        }
    }
}
