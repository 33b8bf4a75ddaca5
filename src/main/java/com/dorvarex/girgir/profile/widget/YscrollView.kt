/*
 * NestedScrollView that reports when scrolling reaches the bottom of its content. After each
 * scroll change it compares the last child's bottom edge with the bottom of the visible area. When
 * they meet, it calls the registered YscrollListener. setListener installs that listener, or
 * removes it when given null. Touch dispatch is passed to the superclass unchanged.
 */
package com.dorvarex.girgir.profile.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView

class YscrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {
    private val TAG = "YscrollView"

    private var DISTANCE = 0
    private var yscrollListener: YscrollListener? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        init()
    }

    private var intercepted = false
    private var mLastXIntercept = 0f
    private var mLastYIntercept = 0f

    private fun init() {

    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // 判断是不是滑动到了底部
        val view = getChildAt(childCount - 1) as View
        // Distance in pixels from the viewport's bottom to the last child's bottom. For example,
        // child bottom 2000, height 800 and scrollY 1200 give 0, which fires scrollBottom. Only an
        // exact 0 counts, and it fires again on each scroll change that lands there.
        val bottomDetector = (view.bottom - (height + scrollY))
        if (bottomDetector == 0) {
            Log.d(TAG, "onScrollChanged bottom")
            yscrollListener?.scrollBottom()
        }
    }

    interface YscrollListener {
        fun scrollBottom()
    }

    fun setListener(yscrollListener: YscrollListener?) {
        this.yscrollListener = yscrollListener
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

}
