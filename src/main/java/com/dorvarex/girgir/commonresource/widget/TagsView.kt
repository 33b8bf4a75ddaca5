/*
 * Builds a chip group of plain text views from a list of tag descriptions. Each call to updateData
 * clears the group, sets 6 dp spacing between rows and columns, adds the title view when asked,
 * then adds one styled view per tag. Each tag's isNoneSelect flag picks between its two
 * backgrounds and its two text colours.
 */
package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.google.android.material.chip.ChipGroup

/** Wrapping rows of [TagInfo] tags, after an optional title. */
class TagsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChipGroup(context, attrs) {

    /** Replaces the tags with [tags]; [title] goes first when [showTitle] and not empty. */
    fun updateData(title: String, tags: List<TagInfo>, showTitle: Boolean) {
        removeAllViews()
        val density = resources.displayMetrics.density
        chipSpacingHorizontal = (6 * density).toInt()
        chipSpacingVertical = (6 * density).toInt()
        if (showTitle && title.isNotEmpty()) addView(TextView(context).apply { text = title })
        tags.forEach { tag ->
            addView(TextView(context).apply {
                text = tag.text
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                val pad = (tag.paddingDp * density).toInt()
                // Horizontal padding is four times the vertical padding: with the default 6 dp at
                // density 2, pad is 12 px, which gives 24 px left and right and 6 px top and
                // bottom.
                setPadding(pad * 2, pad / 2, pad * 2, pad / 2)
                if (tag.iconResId != -1) setCompoundDrawablesRelativeWithIntrinsicBounds(tag.iconResId, 0, 0, 0)
                background = if (tag.isNoneSelect) tag.noneSelectBackgroundId else tag.backgroundResId
                setTextColor(if (tag.isNoneSelect) tag.noneSelectTextColorId else tag.textColorId)
            })
        }
    }
}
