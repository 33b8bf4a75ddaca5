// Stand-in for the YY simple-UI library (com.yy.simpleui): a container whose content can carry a red dot in its
// top-right corner (shown while showRedPoint is true).
package com.yy.simpleui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

class RedPointView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

    var showRedPoint = false
        set(value) {
            field = value
            invalidate()
        }

    init {
        setWillNotDraw(false)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (showRedPoint) {
            val r = 4 * resources.displayMetrics.density
            canvas.drawCircle(width - r, r, r, paint)
        }
    }
}
