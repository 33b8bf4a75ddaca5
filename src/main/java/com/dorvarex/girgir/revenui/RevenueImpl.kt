package com.dorvarex.girgir.revenui

import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.LiveSourceType
import com.dorvarex.girgir.RoomServiceApiBase
import com.dorvarex.girgir.core.base.BaseViewModel
import com.girgir.proto.nano.GirgirUser
import tv.athena.klog.api.KLog

/**
 * The gift api of a room page. No gift panel is part of this build: opening it records the target
 * only (see README).
 */
class RevenueImpl(private val owner: LifecycleOwner, private val viewModel: BaseViewModel, private val sourceType: LiveSourceType) :
    RoomServiceApiBase(), IRevenue {

    var giftTarget: GirgirUser.UserInfo? = null
        private set

    override fun showGift(target: GirgirUser.UserInfo?) {
        KLog.i("RevenueImpl", "showGift source=$sourceType sid=${viewModel.getSid()} target=${target?.uid}")
        giftTarget = target
    }
}
