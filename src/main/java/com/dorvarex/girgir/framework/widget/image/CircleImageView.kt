/*
 * Clips the image to a circle centered in the view and optionally strokes a border ring.
 */
package com.dorvarex.girgir.framework.widget.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** ImageView clipped to a circle, with an optional border ring of borderColor/borderWidth. */
open class CircleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The Path is reused and reset on every draw rather than allocated each time.
     */
    private val clip = Path()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    var borderColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            invalidate()
        }

    var borderWidth: Float = 2f * resources.displayMetrics.density
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // The radius is half the smaller side: a 100×60 view gives a radius of 30 centered at (50,
        // 30).
        val r = minOf(width, height) / 2f
        clip.reset()
        clip.addCircle(width / 2f, height / 2f, r, Path.Direction.CW)
        canvas.save()
        // Clipping before super.onDraw limits the image to the circle, and restore leaves the ring
        // unclipped.
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
        // A fully transparent color or a width of 0 or less draws no ring.
        if (Color.alpha(borderColor) != 0 && borderWidth > 0) {
            borderPaint.color = borderColor
            borderPaint.strokeWidth = borderWidth
            // The stroke is centered on the path, so insetting by half its width keeps the ring
            // inside the circle: a width of 4 at r 30 is drawn at 28 and covers 26 to 30.
            canvas.drawCircle(width / 2f, height / 2f, r - borderWidth / 2, borderPaint)
        }
    }
}
