package com.dorvarex.girgir.im.ui.session.sessionandintimate

import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.framework.widget.DrawableIcon
import com.dorvarex.girgir.framework.widget.paging.simple.SimpleItemBinder
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingAdapter

class SessionAdapter(holders: Array<SimpleItemBinder<*>>) : SimplePagingAdapter(*holders) {
    var isIntimate: Boolean = false

    /**
     * true if use highlighted theme,else used normal theme
     */
    var isHighlighted: Boolean = false

    var isExpanded: Boolean = false

    private var cachedIcon: DrawableIcon? = null

    /**
     * Icon with 14 x 14 bounds, built on first access.
     */
    val icon: DrawableIcon?
        get() {
            // Built on first read and reused after that, so every caller gets the same drawable
            // with 14dp square bounds.
            if (cachedIcon == null) {
                val drawable = ResourceValues.getDrawable(2131165883)
                // Bounds must be set before wrapping, because a drawable's bounds start at zero
                // size and it would draw nothing.
                drawable.setBounds(0, 0, ScreenHelper.Companion.dp2px(14), ScreenHelper.Companion.dp2px(14))
                cachedIcon = DrawableIcon(drawable)
            }
            return cachedIcon
        }
}
