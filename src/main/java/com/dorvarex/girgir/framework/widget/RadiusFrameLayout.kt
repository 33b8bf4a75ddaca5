/*
 * Clips all children to a rounded rectangle through the view's outline, so the corners follow the
 * current size and the `radius` field.
 */
package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/**
 * FrameLayout clipped to rounded corners ([radius] in px, 8dp by default), e.g. for video views.
 */
class RadiusFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var radius: Float = 8 * resources.displayMetrics.density
        set(value) {
            field = value
            // The outline is cached, so without invalidating, a new radius would not take effect
            // until something else asked for the outline again.
            invalidateOutline()
        }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Width and height are read on each call, so the rounded rectangle follows the
                // view's size after every layout.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without this flag the outline would only shape shadows; with it, drawing is cut to the
        // rounded rectangle.
        clipToOutline = true
    }
}
