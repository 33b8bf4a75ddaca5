package com.dorvarex.girgir.framework.util

import android.view.View
import android.view.ViewGroup

/**
 * Changes one part of a view's layout params or padding and applies them.
 */
object LayoutUtils {
    fun setSize(view: View?, width: Int, height: Int = width) {
        val params = view?.layoutParams ?: return
        params.width = width
        params.height = height
        view.layoutParams = params
    }

    fun setHeight(view: View?, height: Int) {
        val params = view?.layoutParams ?: return
        params.height = height
        view.layoutParams = params
    }

    fun setMargins(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(left, top, right, bottom)
        view.layoutParams = params
    }

    fun setPaddingTop(view: View?, top: Int) {
        view?.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    }

    /** Scrolls a list to its first item, offset by the given pixels. */
    fun scrollToOffset(view: androidx.recyclerview.widget.RecyclerView?, offset: Float) {
        (view?.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)
            ?.scrollToPositionWithOffset(0, offset.toInt())
    }
}
