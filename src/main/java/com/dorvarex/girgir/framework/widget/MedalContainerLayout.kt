/*
 * Fills a horizontal LinearLayout with one 16dp square ImageView per medal. Each icon is loaded
 * through GlideUtils from the item's iconUrl, and each call rebuilds the whole row from the list
 * it is given.
 */
package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.DensityUtils

/** A row of medal icons. */
class MedalContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    data class DataItem(val iconUrl: String)

    /** Shows exactly the given medals, replacing the ones shown before. */
    fun addMedal(items: List<DataItem>) {
        /**
         * Clearing first keeps repeated calls from piling up icons, and an empty list leaves the
         * row empty.
         */
        removeAllViews()
        /**
         * The pixel size is computed once and shared by every icon's width and height.
         */
        val size = DensityUtils.dp2px(16)
        items.forEach { item ->
            addView(ImageView(context).apply {
                // Every icon, the last included, gets a 2dp end margin, which in a right-to-left
                // layout falls on its left.
                layoutParams = LayoutParams(size, size).apply { marginEnd = DensityUtils.dp2px(2) }
                GlideUtils.loadImage(this, item.iconUrl)
            })
        }
    }
}
