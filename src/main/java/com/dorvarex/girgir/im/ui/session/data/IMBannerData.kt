package com.dorvarex.girgir.im.ui.session.data

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.im.ui.session.holder.BANNER

/** The banner row of the session list. */
data class IMBannerData(val bannerList: List<Any>) : DifferData {
    override fun getItemType(): Int = BANNER
}
