package com.dorvarex.girgir.commonresource.widget

import android.graphics.drawable.Drawable

/**
 * One tag of a [TagsView]: its text, an optional icon ([iconResId], -1 for none), whether it shows in the
 * "none select" look (a tag matching the viewer's own), and the look of both states.
 */
class TagInfo(
    val text: String,
    val iconResId: Int = -1,
    val isNoneSelect: Boolean = false,
    val iconUrl: String? = null,
    val paddingDp: Float = 6.0f,
    val backgroundResId: Drawable? = null,
    val textColorId: Int = 0,
    val noneSelectBackgroundId: Drawable? = null,
    val noneSelectTextColorId: Int = 0
)
