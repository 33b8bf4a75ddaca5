// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): makes the header of layouts that set none.
package com.scwang.smartrefresh.layout.api

import android.content.Context

fun interface DefaultRefreshHeaderCreator {
    fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader
}
