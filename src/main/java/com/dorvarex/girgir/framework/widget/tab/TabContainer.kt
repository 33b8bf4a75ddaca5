/*
 * Horizontal bar of equal-width cells built from the TabAdapter. Each cell is a FrameLayout
 * holding a title TextView with its icon on top, plus a badge TextView in the top end corner. The
 * adapter keeps a back reference, so its setTabs and notifyItemChanged call rebuild and updateTab
 * here. Cell taps and the ViewPager's page changes both go through setSelectTab. Because
 * lastSelectTab is updated before the pager moves, the two never call each other in a loop.
 */
package com.dorvarex.girgir.framework.widget.tab

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * Bottom tab bar: one cell per [TabItem] of its [TabAdapter] (icon above title, badge in the
 * corner), kept in step with a ViewPager.
 */
class TabContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnItemListener {
        fun onTabSelect(pos: Int, first: Boolean)
        fun onTabClick(pos: Int)
        fun onTabDoubleClick(pos: Int)
    }

    private var adapter: TabAdapter? = null
    private var viewPager: ViewPager? = null
    private var listener: OnItemListener? = null
    /**
     * -1 means nothing is selected. rebuild resets it, so the first selection after new tabs is
     * reported with first = true.
     */
    private var lastSelectTab = -1
    private var lastClickTime = 0L
    /**
     * Title and badge of each cell, in the same order as the adapter's tabs.
     */
    private val cells = ArrayList<Pair<TextView, TextView>>()

    init {
        orientation = HORIZONTAL
    }

    fun setAdpater(tabAdapter: TabAdapter?) {
        // Detach the old adapter so its later changes no longer rebuild this bar.
        adapter?.attach(null)
        adapter = tabAdapter
        tabAdapter?.attach(this)
        rebuild()
    }

    fun setViewPager(pager: ViewPager?) {
        viewPager = pager
        pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Only page selection is followed; scroll offsets do not move the selected tab.
            override fun onPageSelected(position: Int) = setSelectTab(position)
        })
    }

    fun setOnItemClickListener(l: OnItemListener?) {
        listener = l
    }

    fun getLastSelectTab(): Int = lastSelectTab

    /** Selects tab [pos] and its page; the listener hears onTabSelect(pos, first time). */
    fun setSelectTab(pos: Int) {
        // Example: tab 2 is tapped while lastSelectTab is 0. It becomes 2 before setCurrentItem,
        // so the pager's onPageSelected(2) returns here at once.
        if (pos < 0 || pos >= cells.size || pos == lastSelectTab) return
        val first = lastSelectTab < 0
        lastSelectTab = pos
        cells.forEachIndexed { i, cell -> cell.first.isSelected = i == pos }
        // Passing false jumps to the page without the smooth-scroll animation.
        if (viewPager?.currentItem != pos) viewPager?.setCurrentItem(pos, false)
        listener?.onTabSelect(pos, first)
    }

    internal fun rebuild() {
        removeAllViews()
        cells.clear()
        lastSelectTab = -1
        val count = adapter?.getCount() ?: 0
        for (i in 0 until count) {
            val title = TextView(context).apply {
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            }
            val badge = TextView(context).apply {
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
                gravity = Gravity.CENTER
                background = GradientDrawable().apply { cornerRadius = 100f; setColor(Color.RED) }
            }
            val cell = FrameLayout(context).apply {
                addView(title, FrameLayout.LayoutParams(-1, -1))
                addView(badge, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
                // The index is fixed when the cell is built. Each rebuild makes new cells, so it
                // stays in line with the adapter's positions.
                setOnClickListener { onCellClick(i) }
            }
            // Width 0 with weight 1 splits the bar equally among the tabs.
            addView(cell, LayoutParams(0, -1, 1f))
            cells.add(title to badge)
            updateTab(i)
        }
    }

    internal fun updateTab(pos: Int) {
        val item = adapter?.getItem(pos) ?: return
        val (title, badge) = cells.getOrNull(pos) ?: return
        title.text = item.title
        title.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0)
        when (item.badgeType) {
            // A dot badge has empty text and the same minimum width and height; the large corner
            // radius makes it round.
            1 -> badge.apply { text = ""; minWidth = dot; minHeight = dot; visibility = View.VISIBLE }
            2 -> badge.apply { text = item.badgeText; visibility = View.VISIBLE }
            else -> badge.visibility = View.GONE
        }
    }

    /**
     * 8dp in pixels, for example 24 on a screen with density 3.0.
     */
    private val dot: Int
        get() = (8 * resources.displayMetrics.density).toInt()

    private fun onCellClick(pos: Int) {
        val now = SystemClock.uptimeMillis()
        // This is read before setSelectTab changes lastSelectTab, so only a tap on the tab that
        // was already selected counts as a re-tap.
        val reTap = pos == lastSelectTab
        listener?.onTabClick(pos)
        // A double tap means the tab was already selected and the previous tap on any cell came
        // less than 300 ms ago. onTabClick still fires for both taps.
        if (reTap && now - lastClickTime < 300L) listener?.onTabDoubleClick(pos)
        lastClickTime = now
        setSelectTab(pos)
    }
}
