/*
 * Callbacks for tab-hosted fragments: it exposes the fragment to manage, click, double-click and
 * select events, and a tag string.
 */
package com.dorvarex.girgir.commonresource.callback

import androidx.fragment.app.Fragment

interface IFragmentObserver {

    /**
     * 用于管理fragment显示隐藏时更加方便
     */
    val fragment: Fragment

    fun onTabClick()

    /**
     * Tab被双击的回调
     */
    fun onTabDoubleClick()

    /**
     * Tab被切换过来的回调
     */
    fun onTabSelect()

    fun getTags(): String
}
