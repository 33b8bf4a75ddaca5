// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a header or footer part. Only getView() must be
// written; the layout calls onStartAnimator when refreshing/loading starts and onFinish when it ends.
package com.scwang.smartrefresh.layout.api

import android.view.View
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

interface RefreshInternal {
    fun getView(): View
    fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate
    fun setPrimaryColors(vararg colors: Int) {}
    fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}
    fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}
    fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
    fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
    /** Returns how long (ms) the finished state stays shown. */
    fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int = 0
    fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}
    fun isSupportHorizontalDrag(): Boolean = false
    fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {}
}
