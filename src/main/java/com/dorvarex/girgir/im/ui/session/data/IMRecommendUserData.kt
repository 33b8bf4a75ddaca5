/*
 * A list item holding one flag for the recommend entrance, with item type 1. Two of these have the
 * same contents when their toString texts match, and that text holds only showEntrance. Comparison
 * with any other item type falls back to DifferData's default.
 */
package com.dorvarex.girgir.im.ui.session.data

import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData

@DontProguardClass
data class IMRecommendUserData(var showEntrance: Boolean) : DifferData {
    override fun areContentsTheSame(data: DifferData): Boolean {
        return if (data is IMRecommendUserData) {
            this.toString() == data.toString()
        } else {
            super.areContentsTheSame(data)
        }
    }

    override fun getItemType(): Int = 1

    fun shouldShow(): Boolean = showEntrance
    override fun toString(): String {
        return "IMRecommendUserData(showEntrance=$showEntrance)"
    }
}
