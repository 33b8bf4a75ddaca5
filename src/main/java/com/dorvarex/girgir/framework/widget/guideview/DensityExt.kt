package com.dorvarex.girgir.framework.widget.guideview

import android.content.Context

/** dp to pixels with this context's display density. */
fun Context.dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
