package com.dorvarex.girgir.revenue.api.vip

import com.girgir.proto.nano.GirgirVip

/** The user's VIP level changed (from [previousVipLevelInfo] when known); null when the user has no VIP any more. */
class VipChangeEvent(val vipLevelInfo: GirgirVip.VipLevelInfo?, val previousVipLevelInfo: GirgirVip.VipLevelInfo? = null)
