package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Load-more footer: a spinner while loading, and a "no more" line once the list is complete.
 */
class LoadMoreFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), RefreshFooter {

    private val progress = ProgressBar(context)
    private val text = TextView(context)
    private var noMoreData = false

    init {
        gravity = Gravity.CENTER
        val padding = (10 * resources.displayMetrics.density).toInt()
        setPadding(0, padding, 0, padding)
        val size = (18 * resources.displayMetrics.density).toInt()
        addView(progress, LayoutParams(size, size))
        addView(text)
        progress.visibility = View.GONE
        text.visibility = View.GONE
    }

    override fun getView(): View = this

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        if (!noMoreData) progress.visibility = View.VISIBLE
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        progress.visibility = View.GONE
        return 0
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        this.noMoreData = noMoreData
        text.text = if (noMoreData) "没有更多了" else ""
        text.visibility = if (noMoreData) View.VISIBLE else View.GONE
        if (noMoreData) progress.visibility = View.GONE
        return true
    }
}
