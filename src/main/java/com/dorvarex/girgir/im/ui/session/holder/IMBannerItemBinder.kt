/*
 * Binds the session list's banner row, reporting the BANNER item type and handing each bound
 * item's banner list to the layout's HomeBannerView.
 */
package com.dorvarex.girgir.im.ui.session.holder

import com.dorvarex.girgir.commonresource.widget.HomeBannerView
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingViewHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimpleItemBinder
import com.dorvarex.girgir.im.ui.session.data.IMBannerData
import com.jxenternet.honeylove.R

class IMBannerItemBinder : SimpleItemBinder<IMBannerData>() {

    override val layoutRes: Int
        get() = 2131427604

    override val itemType: Int
        get() = BANNER


    override fun onBind(item: PagingViewHolder, data: IMBannerData, payloads: MutableList<Any>?) {
        // Runs on every bind, so a recycled row is re-initialized with the current list.
        item.getView<HomeBannerView>(R.id.hbv_session).initBanner(data.bannerList, 3)
    }

}
