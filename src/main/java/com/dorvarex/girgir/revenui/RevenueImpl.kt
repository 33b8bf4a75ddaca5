/*
 * Opens the gift panel for a target and turns gift events into toasts. showGift records the
 * target, finds an activity from the owner (the activity itself, or the fragment's activity) and
 * opens the panel with a GiftSendReporter for each gift. The instance is subscribed to Sly between
 * onCreate and onDestroy. A send event is toasted only when it went to the recorded target, and a
 * broadcast only when the signed-in uid received it. Gift names come from the revenue SDK's gift
 * list.
 */
package com.dorvarex.girgir.revenui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.LiveSourceType
import com.dorvarex.girgir.RoomServiceApiBase
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.video.VideoReporter
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import kotlin.jvm.internal.Ref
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
 * GiftSendReporter) and, while the room lives, hears the gift broadcasts of the revenue SDK: a gift sent to
 * the target and a gift received are shown.
 */
class RevenueImpl(private val owner: LifecycleOwner, private val viewModel: BaseViewModel, private val sourceType: LiveSourceType) :
    RoomServiceApiBase(), IRevenue {

    /**
     * The last target passed to showGift, read by giftSendSuccess to filter send events.
     */
    var giftTarget: GirgirUser.UserInfo? = null
        private set

    /**
     * Must be paired with onDestroy so the Sly subscription does not outlive the room.
     */
    override fun onCreate() {
        Sly.subscribe(this)
    }

    override fun onDestroy() {
        Sly.unSubscribe(this)
    }

    override fun showGift(target: GirgirUser.UserInfo?) {
        KLog.i(TAG, "showGift source=$sourceType sid=${viewModel.getSid()} target=${target?.uid}")
        // The target is recorded before the activity and null checks, so it changes even when no
        // panel opens.
        giftTarget = target
        val activity = owner as? FragmentActivity ?: (owner as? Fragment)?.activity ?: return
        target ?: return
        // Each gift chosen in the panel gets its own reporter, so a send's outcome is reported
        // with that gift's type.
        Axis.getService(IGiftUIService::class.java)?.showGiftPanel(activity, listOf(target)) { gift -> GiftSendReporter(gift) }
    }

    /** My gift reached this room's target: shown as sent. */
    fun giftSendSuccess(event: ComboHitEvent) {
        KLog.i(TAG, "giftSendSuccess $event")
        // With giftTarget uid 42, an event with recvUid 42 shows "sent" and one with recvUid 7 is
        // ignored.
        if (event.recvUid != giftTarget?.uid) return
        ToastUtil.show(ResUtil.getString(R.string.revenue_gift_sent, giftName(event.propsId), event.count))
    }

    fun receivedRevennueBroadcast(event: ServiceBroadcastEvent) {
        KLog.d(TAG, "receivedRevennueBroadcast $event")
    }

    fun multiGiftBroadcastInfo(info: MultiGiftBroadcastInfo) {
        KLog.i(TAG, "multiGiftBroadcastInfo $info")
        // A multi-gift broadcast is split, and each gift is filtered by receiver separately.
        info.gifts.forEach { giftBroadcastInfo(it) }
    }

    /** A gift given to me is shown as received. */
    fun giftBroadcastInfo(info: GiftBroadcastInfo) {
        KLog.i(TAG, "giftBroadcastInfo $info")
        // Only gifts whose receiver is the signed-in uid are toasted; broadcasts for others in the
        // room are only logged.
        if (info.recvUid != AuthHelper.getUid()) return
        ToastUtil.show(ResUtil.getString(R.string.revenue_gift_received, giftName(info.propsId), info.count))
    }

    /**
     * Linear search of every gift the SDK knows; with no service or no match, propsId 20 is shown
     * as "20".
     */
    private fun giftName(propsId: Int): String =
        Axis.getService(IRevenueService::class.java)?.middleRevenue?.giftService?.getAllGiftInfo()
            ?.firstOrNull { it.propsId == propsId }?.name ?: propsId.toString()

    fun giftComboFinishInfoEvent(event: GiftComboFinishInfoEvent) {
        KLog.i(TAG, "giftComboFinishInfoEvent $event")
    }

    /**
     * Reports "1" when the send result arrives and "0" on failure, always with the type of the
     * gift it was built for.
     */
    class GiftSendReporter(private val info: GiftInfo) : IDataCallback<Any?> {
        override fun onDataLoaded(t: Any?) {
            reportSuccess(t as SendGiftResult?)
        }

        fun reportSuccess(result: SendGiftResult?) {
            VideoReporter.report("1", info.type)
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            VideoReporter.report("0", info.type)
        }
    }

    /**
     * Reads the gift through the ref when the callback fires, so it reports the type of whatever
     * gift the ref holds then.
     */
    private class LatestGiftSendReporter(private val ref: Ref . ObjectRef < GiftInfo >) : IDataCallback<Any?> {
        override fun onDataLoaded(t: Any?) {
            reportSuccess(t as SendGiftResult?)
        }

        fun reportSuccess(result: SendGiftResult?) {
            VideoReporter.report("1", ref.element.type)
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            VideoReporter.report("0", ref.element.type)
        }
    }

    private class IgnoredSendGiftCallback : IDataCallback<Any?> {
        override fun onDataLoaded(t: Any?) {
            onSendGiftResult(t as SendGiftResult?)
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {

        }

        fun onSendGiftResult(result: SendGiftResult?) {

        }
    }

    /**
     * Expects each observed value to be an Int; a null value leaves the current room type
     * unchanged.
     */
    private class SVGARoomTypeObserver <T>(private val data: IGiftUIService.SVGAData) : Observer <T> {
        override fun onChanged(t: T) {
            applyRoomType(t as Int?)
        }

        fun applyRoomType(integer: Int?) {
            if (integer != null) {
                data.roomType = integer
            }
        }
    }

    /**
     * Logs a failed RoomUpdateBroadcast parse with its throwable under the RevenueImpl tag.
     */
    private object RoomUpdateParseFailLogger : (Throwable) -> Unit{
        override fun invoke(it: Throwable) {
            KLog.error("RevenueImpl", "parse RoomUpdateBroadcast fail", it)
        }
    }

    companion object {
        private const val TAG = "RevenueImpl"
    }
}
