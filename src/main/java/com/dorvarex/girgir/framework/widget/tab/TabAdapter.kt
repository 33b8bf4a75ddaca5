/*
 * Keeps the tab list and pushes changes to the attached TabContainer: setTabs rebuilds every cell
 * and notifyItemChanged redraws one. With no container attached, only the list changes.
 */
package com.dorvarex.girgir.framework.widget.tab

/**
 * Tabs of a [TabContainer]. After changing an item (e.g. its badge) call [notifyItemChanged].
 */
class TabAdapter {
    private val tabs = ArrayList<TabItem>()
    private var container: TabContainer? = null

    fun setTabs(list: List<TabItem>?) {
        tabs.clear()
        list?.let { tabs.addAll(it) }
        container?.rebuild()
    }

    fun getCount(): Int = tabs.size

    fun getItem(position: Int): TabItem? = tabs.getOrNull(position)

    fun notifyItemChanged(position: Int) {
        container?.updateTab(position)
    }

    internal fun attach(tabContainer: TabContainer?) {
        container = tabContainer
    }

    fun release() {
        container = null
    }
}
