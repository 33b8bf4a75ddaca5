package com.dorvarex.girgir.revenue.svgagift.widget

import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.currentUserInfo
import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.api.gift.VipEntranceInfo
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import tv.athena.core.axis.Axis

/**
 * The VIP entrance view: once installed it queues the current user's own entrance effect, when the user is a
 * member with one.
 */
class VipEntranceView(manager: SVGAManager) : SVGAVipView(manager) {
    override fun showMyVipEntranceInfo() {
        val me = Axis.getService(IUserService::class.java)?.currentUserInfo ?: return
        val vip = me.vipLevelInfo ?: return
        if (vip.vipLevel <= 0 || vip.entranceEffectsUrl.isEmpty()) return
        mManager?.addQueue(SVGABean(SVGAType.VIP_ENTRANCE,
            VipEntranceInfo(vip.entranceEffectsUrl, vip.entranceTextColor, me.nickName, vip.entranceText, me.avatarUrl)))
    }
}
