/*
 * Wraps a ViewPager and a row of indicator points at the bottom of a FrameLayout. setPages stores
 * the data, builds a pager adapter that makes a fresh holder per page, and rebuilds the points.
 * Page selection repaints the points. A posted runnable advances the page every `interval` ms
 * while turning is on. Call setPages before setPageIndicator, because the points are created only
 * for the data that exists at that moment.
 */
package com.dorvarex.girgir.framework.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A banner of pages made by a [CBViewHolderCreator], with a point indicator; it turns to the next
 * page every few seconds while turning and, when looping, starts over after the last.
 */
class ConvenientBanner<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class PageIndicatorAlign { ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * The list last given to setPages; it stays null until then, and while null no points are
     * built and auto-turning does nothing.
     */
    var datas: List<T>? = null
        private set

    private val pager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private var indicatorRes = intArrayOf()
    private var canLoop = true
    private var turning = false
    private var interval = 0L
    private var itemClickListener: OnItemClickListener? = null

    /**
     * Advances one page per tick: with 3 pages and page 2 showing, next is 3, which wraps to 0
     * when looping. Without looping the pager stays on the last page but the runnable keeps
     * re-posting itself. It stops re-posting when turning is off or there are fewer than 2 pages,
     * and then only startTurning restarts it.
     */
    private val turn = object : Runnable {
        override fun run() {
            val count = datas?.size ?: 0
            if (!turning || count < 2) return
            val next = pager.currentItem + 1
            if (next < count || canLoop) pager.currentItem = next % count
            postDelayed(this, interval)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateIndicator()
        })
    }

    /**
     * The holder type is not checked against T, so a creator whose holders are not Holder<T> fails
     * with a ClassCastException when a page is built.
     */
    fun setPages(creator: CBViewHolderCreator<*>, datas: List<T>): ConvenientBanner<T> {
        this.datas = datas
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = datas.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            @Suppress("UNCHECKED_CAST")
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val holder = creator.createHolder() as Holder<T>
                val view = holder.createView(container.context)
                holder.updateUI(container.context, position, datas[position])
                // The click reports the position captured when the page was built.
                view.setOnClickListener { itemClickListener?.onItemClick(position) }
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        // The points are rebuilt for the new page count with spacing 0, which drops any spacing
        // passed to an earlier setPageIndicator call.
        setPageIndicator(indicatorRes, 0)
        return this
    }

    /** [res] holds the selected and the unselected point; [spacing] in pixels between points. */
    fun setPageIndicator(res: IntArray, spacing: Int): ConvenientBanner<T> {
        indicatorRes = res
        indicator.removeAllViews()
        // With fewer than two resources no points are shown, and updateIndicator does nothing.
        if (res.size < 2) return this
        // One point per data item; the count is zero when setPages has not run yet.
        repeat(datas?.size ?: 0) {
            indicator.addView(ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply { setMargins(spacing, 0, spacing, 0) }
            })
        }
        updateIndicator()
        return this
    }

    /**
     * The cast holds because init added the indicator with FrameLayout params; BOTTOM is always
     * kept and only the horizontal part changes.
     */
    fun setPageIndicatorAlign(align: PageIndicatorAlign): ConvenientBanner<T> {
        (indicator.layoutParams as LayoutParams).gravity = Gravity.BOTTOM or when (align) {
            PageIndicatorAlign.ALIGN_PARENT_LEFT -> Gravity.START
            PageIndicatorAlign.ALIGN_PARENT_RIGHT -> Gravity.END
            PageIndicatorAlign.CENTER_HORIZONTAL -> Gravity.CENTER_HORIZONTAL
        }
        indicator.requestLayout()
        return this
    }

    fun setPointViewVisible(visible: Boolean): ConvenientBanner<T> {
        indicator.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Read on every tick, so it takes effect while turning is running. This method returns Unit,
     * so it cannot be chained.
     */
    fun setCanLoop(canLoop: Boolean) {
        this.canLoop = canLoop
    }

    fun setOnItemClickListener(listener: OnItemClickListener?): ConvenientBanner<T> {
        itemClickListener = listener
        return this
    }

    /**
     * Stopping first removes any pending tick, so calling this twice does not double the turning
     * speed.
     */
    fun startTurning(interval: Long): ConvenientBanner<T> {
        stopTurning()
        this.interval = interval
        turning = true
        postDelayed(turn, interval)
        return this
    }

    fun stopTurning() {
        turning = false
        removeCallbacks(turn)
    }

    /**
     * Turning is not resumed when the view is attached again; startTurning must be called again.
     */
    override fun onDetachedFromWindow() {
        stopTurning()
        super.onDetachedFromWindow()
    }

    private fun updateIndicator() {
        if (indicatorRes.size < 2) return
        for (i in 0 until indicator.childCount) {
            (indicator.getChildAt(i) as ImageView).setImageResource(if (i == pager.currentItem) indicatorRes[0] else indicatorRes[1])
        }
    }
}
