/*
 * Hands out fragments from the list it was given, and the count equals that list's size.
 */
package com.dorvarex.girgir.framework.widget.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager over a fixed list of fragment instances.
 */
class SimpleFragmentPagerAdapter(private val fragments: List<Fragment>, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Only the current page's fragment is resumed; the others are held no higher than STARTED.
     */
    override fun getCount(): Int = fragments.size

    /**
     * The same instance is returned each time; FragmentPagerAdapter calls this only when its
     * manager has no fragment for that position.
     */
    override fun getItem(position: Int): Fragment = fragments[position]
}
