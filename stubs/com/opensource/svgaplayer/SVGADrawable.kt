// Stand-in for the SVGAPlayer animation SDK (com.opensource.svgaplayer): a drawable for one movie. It renders no
// vector frames; it only draws the dynamic images and texts it was given, stacked from the top.
package com.opensource.svgaplayer

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class SVGADrawable(val videoItem: SVGAVideoEntity, val dynamicItem: SVGADynamicEntity) : Drawable() {

    constructor(videoItem: SVGAVideoEntity) : this(videoItem, SVGADynamicEntity())

    var currentFrame = 0
        set(value) {
            if (field != value) {
                field = value
                invalidateSelf()
            }
        }

    var cleared = false

    override fun draw(canvas: Canvas) {
        if (cleared) return
        var top = bounds.top.toFloat()
        for (bitmap in dynamicItem.dynamicImage.values) {
            canvas.drawBitmap(bitmap, bounds.left.toFloat(), top, null)
            top += bitmap.height
        }
        for (layout in dynamicItem.dynamicStaticLayoutText.values) {
            canvas.save()
            canvas.translate(bounds.left.toFloat(), top)
            layout.draw(canvas)
            canvas.restore()
            top += layout.height
        }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
