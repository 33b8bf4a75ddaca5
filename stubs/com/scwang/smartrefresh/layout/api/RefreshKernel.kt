// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): what a part may ask of its layout.
package com.scwang.smartrefresh.layout.api

interface RefreshKernel {
    fun getRefreshLayout(): RefreshLayout
}
