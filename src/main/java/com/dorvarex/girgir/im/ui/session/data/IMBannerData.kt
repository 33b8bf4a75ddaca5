package com.dorvarex.girgir.im.ui.session.data

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.im.ui.session.holder.BANNER
import com.girgir.proto.nano.GirgirUser

/** The banner row of the session list: the app's ad entrances (picture and the uri a tap opens). */
data class IMBannerData(val bannerList: List<GirgirUser.EntranceInfo>) : DifferData {
    override fun getItemType(): Int = BANNER
}
