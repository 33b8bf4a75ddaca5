package com.dorvarex.girgir.framework.util

import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * Layout direction of the current locale.
 */
object RtlUtil {
    fun isRtl(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
