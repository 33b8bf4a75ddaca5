package com.dorvarex.girgir.framework.widget.viewpager

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * TabLayout whose tabs come from a list of [TabPageAdapter.Tab] and follow a ViewPager both ways.
 */
class TransformerTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs) {

    private var pageListener: ViewPager.OnPageChangeListener? = null
    private var boundPager: ViewPager? = null

    /**
     * Rebuilds the tabs from [tabs], selects the pager's page and keeps tab and page in step.
     * [transformer], when given, animates the page changes.
     */
    fun bindViewPagerAndTransformer(viewPager: ViewPager, tabs: List<TabPageAdapter.Tab>, transformer: ViewPager.PageTransformer?) {
        pageListener?.let { boundPager?.removeOnPageChangeListener(it) }
        clearOnTabSelectedListeners()
        removeAllTabs()
        tabs.forEach { addTab(newTab().setText(it.title).setTag(it.tag), false) }
        when (val first = tabs.firstOrNull()) {
            is TabPageAdapter.TabItem -> {
                setTabTextColors(first.normalColor, first.selectedColor)
                if (first.indicatorRes != 0) setSelectedTabIndicator(first.indicatorRes)
                setSelectedTabIndicatorColor(first.indicatorColor)
            }
            is TabPageAdapter.TabInfo -> setSelectedTabIndicator(
                GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(first.indicatorStart, first.indicatorEnd))
            )
        }
        transformer?.let { viewPager.setPageTransformer(false, it) }
        val listener = TabLayoutOnPageChangeListener(this)
        viewPager.addOnPageChangeListener(listener)
        pageListener = listener
        boundPager = viewPager
        addOnTabSelectedListener(ViewPagerOnTabSelectedListener(viewPager))
        getTabAt(viewPager.currentItem)?.select()
    }

    /** Lets the indicator and scaled tab texts draw outside their parents, from [view] up to this layout's children. */
    fun recursiveViewGroupClip(view: View) {
        if (view is ViewGroup) {
            view.clipChildren = false
            view.clipToPadding = false
            for (i in 0 until view.childCount) recursiveViewGroupClip(view.getChildAt(i))
        }
        var parent = if (view === this) null else view.parent
        while (parent is ViewGroup && parent !== this) {
            parent.clipChildren = false
            parent.clipToPadding = false
            parent = parent.parent
        }
    }
}
