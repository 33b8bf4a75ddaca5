package com.dorvarex.girgir.revenui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.LiveSourceType
import com.dorvarex.girgir.RoomServiceApiBase
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.IRevenueService
import tv.athena.revenue.api.message.GiftBroadcastInfo
import tv.athena.revenue.api.message.GiftComboFinishInfoEvent
import tv.athena.revenue.api.message.MultiGiftBroadcastInfo
import tv.athena.service.api.event.ServiceBroadcastEvent

/**
 * The gift api of a room page: opens the gift panel for a target (each send is reported through
 * RevenueImplShowGift31) and, while the room lives, hears the gift broadcasts of the revenue SDK: a gift sent to
 * the target and a gift received are shown.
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
        target ?: return
        Axis.getService(IGiftUIService::class.java)?.showGiftPanel(activity, listOf(target)) { gift -> RevenueImplShowGift31(gift) }
    }

    /** My gift reached this room's target: shown as sent. */
    fun giftSendSuccess(event: ComboHitEvent) {
        KLog.i(TAG, "giftSendSuccess $event")
        if (event.recvUid != giftTarget?.uid) return
        ToastUtil.show(ResUtil.getString(R.string.revenue_gift_sent, giftName(event.propsId), event.count))
    }

    fun receivedRevennueBroadcast(event: ServiceBroadcastEvent) {
        KLog.d(TAG, "receivedRevennueBroadcast $event")
    }

    fun multiGiftBroadcastInfo(info: MultiGiftBroadcastInfo) {
        KLog.i(TAG, "multiGiftBroadcastInfo $info")
        info.gifts.forEach { giftBroadcastInfo(it) }
    }

    /** A gift given to me is shown as received. */
    fun giftBroadcastInfo(info: GiftBroadcastInfo) {
        KLog.i(TAG, "giftBroadcastInfo $info")
        if (info.recvUid != AuthHelper.getUid()) return
        ToastUtil.show(ResUtil.getString(R.string.revenue_gift_received, giftName(info.propsId), info.count))
    }

    private fun giftName(propsId: Int): String =
        Axis.getService(IRevenueService::class.java)?.middleRevenue?.giftService?.getAllGiftInfo()
            ?.firstOrNull { it.propsId == propsId }?.name ?: propsId.toString()

    fun giftComboFinishInfoEvent(event: GiftComboFinishInfoEvent) {
        KLog.i(TAG, "giftComboFinishInfoEvent $event")
    }

    companion object {
        private const val TAG = "RevenueImpl"
    }
}
