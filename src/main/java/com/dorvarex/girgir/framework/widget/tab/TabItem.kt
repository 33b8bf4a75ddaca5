package com.dorvarex.girgir.framework.widget.tab

/**
 * A tab of the main tab bar. [badgeType]: 0 none, 1 red dot, 2 [badgeText].
 */
class TabItem(
    val name: String,
    val title: String,
    val iconRes: Int = 0
) {
    var badgeType: Int = 0
    var badgeText: String? = null
}
