package com.dorvarex.girgir.framework.widget.viewpager

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of a tab strip: one fragment per [TabItem], created from its class with its arguments.
 * The list is shared with the caller, which changes it and then calls notifyDataSetChanged.
 */
class TabPageAdapter(
    context: Context,
    fm: FragmentManager,
    private val tabs: List<TabItem>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** What a tab of [TransformerTabLayout] shows. */
    interface Tab {
        val title: String
        val tag: String?
    }

    class TabItem(
        override val title: String,
        val normalColor: Int,
        val selectedColor: Int,
        val indicatorColor: Int,
        val fragmentClass: Class<out Fragment>,
        val args: Bundle?,
        override val tag: String? = null,
        val indicatorRes: Int = 0
    ) : Tab {
        /** A page the fragment manager restored for this tab; it is used instead of a new one. */
        var fragment: Fragment? = null
            private set

        fun attachFragment(fragment: Fragment) {
            this.fragment = fragment
        }
    }

    /** A tab with a gradient indicator, for pagers whose pages are not fragments. */
    class TabInfo(
        override val title: String,
        val indicatorStart: Int,
        val indicatorEnd: Int,
        override val tag: String? = null
    ) : Tab

    override fun getCount(): Int = tabs.size

    override fun getItem(position: Int): Fragment {
        val tab = tabs[position]
        tab.fragment?.let { return it }
        return tab.fragmentClass.getDeclaredConstructor().newInstance().apply { arguments = tab.args }
    }

    override fun getItemId(position: Int): Long = (tabs[position].tag ?: tabs[position].fragmentClass.name).hashCode().toLong()

    override fun getItemPosition(obj: Any): Int {
        val tag = (obj as? Fragment)?.tag
        val index = tabs.indices.firstOrNull {
            tabs[it].fragmentClass == obj.javaClass && tag != null && tag.endsWith(":" + getItemId(it))
        } ?: -1
        return if (index >= 0) index else POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence = tabs[position].title
}
