/*
 * Handles a tap on a banner page: it looks up the item at that position in the list given at
 * construction, logs a stats event with the item's name, then hands the item's jump URL to the URI
 * service.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.banner.ConvenientBanner
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.schemalaunch.IUriService
import com.girgir.proto.nano.GirgirLiveplay
import tv.athena.core.axis.Axis

/** A tap on the chat's activity banner opens the activity's link. */
class ActivityBannerItemClickListener(
    private val items: List<GirgirLiveplay.GameplayAndActivityDetail>
) : ConvenientBanner.OnItemClickListener {
    override fun onItemClick(position: Int) {
        // getOrNull turns an out-of-range position into an early return, so nothing is logged or
        // opened.
        val item = items.getOrNull(position) ?: return
        Axis.getService(IHiido::class.java)?.sendEvent("20701", "0037", item.name)
        Axis.getService(IUriService::class.java)?.handlerUri(item.jumpUrl)
    }
}
