package com.dorvarex.girgir.framework.widget.banner

import android.content.Context
import android.view.View

/** One page of a [ConvenientBanner]: its view, then the data of position shown in it. */
interface Holder<T> {
    fun createView(context: Context): View

    fun updateUI(context: Context, position: Int, data: T)
}
