/*
 * Clips the image to a rounded rectangle that matches the current view size on each draw.
 */
package com.dorvarex.girgir.framework.widget.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** ImageView with rounded corners of `radius` pixels (8dp by default). */
open class RoundCornerImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Setting this does not invalidate the view, so a new value shows only at the next redraw.
     */
    var radius: Float = 8f * resources.displayMetrics.density
    private val clip = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        // The rectangle is rebuilt from the current size on each draw, so it follows resizes.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.save()
        // Clipping happens before the image draws, and restore keeps the clip from reaching
        // anything drawn after it.
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
