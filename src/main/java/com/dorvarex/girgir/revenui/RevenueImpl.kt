package com.dorvarex.girgir.revenui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.LiveSourceType
import com.dorvarex.girgir.RoomServiceApiBase
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.girgir.proto.nano.GirgirUser
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.message.GiftBroadcastInfo
import tv.athena.revenue.api.message.GiftComboFinishInfoEvent
import tv.athena.revenue.api.message.MultiGiftBroadcastInfo
import tv.athena.service.api.event.ServiceBroadcastEvent

/**
 * The gift api of a room page: opens the gift panel for a target (each send is reported through
 * RevenueImplShowGift31) and, while the room lives, hears the gift broadcasts of the revenue SDK.
 */
class RevenueImpl(private val owner: LifecycleOwner, private val viewModel: BaseViewModel, private val sourceType: LiveSourceType) :
    RoomServiceApiBase(), IRevenue {

    var giftTarget: GirgirUser.UserInfo? = null
        private set

    override fun onCreate() {
        Sly.subscribe(this)
    }

    override fun onDestroy() {
        Sly.unSubscribe(this)
    }

    override fun showGift(target: GirgirUser.UserInfo?) {
        KLog.i(TAG, "showGift source=$sourceType sid=${viewModel.getSid()} target=${target?.uid}")
        giftTarget = target
        val activity = owner as? FragmentActivity ?: (owner as? Fragment)?.activity ?: return
        val uid = target?.uid ?: return
        Axis.getService(IGiftUIService::class.java)?.showGiftPanel(activity, uid) { gift -> RevenueImplShowGift31(gift) }
    }

    fun giftSendSuccess(event: ComboHitEvent) {
        KLog.i(TAG, "giftSendSuccess $event")
    }

    fun receivedRevennueBroadcast(event: ServiceBroadcastEvent) {
        KLog.d(TAG, "receivedRevennueBroadcast $event")
    }

    fun multiGiftBroadcastInfo(info: MultiGiftBroadcastInfo) {
        KLog.i(TAG, "multiGiftBroadcastInfo $info")
    }

    fun giftBroadcastInfo(info: GiftBroadcastInfo) {
        KLog.i(TAG, "giftBroadcastInfo $info")
    }

    fun giftComboFinishInfoEvent(event: GiftComboFinishInfoEvent) {
        KLog.i(TAG, "giftComboFinishInfoEvent $event")
    }

    companion object {
        private const val TAG = "RevenueImpl"
    }
}
