// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): makes the footer of layouts that set none.
package com.scwang.smartrefresh.layout.api

import android.content.Context

fun interface DefaultRefreshFooterCreator {
    fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter
}
