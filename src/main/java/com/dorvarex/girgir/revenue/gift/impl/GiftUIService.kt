/*
 * Implements the gift UI on top of the revenue SDK's gift service, which it looks up again through
 * Axis on every use. showGiftPanel fills GiftPanelDialog with the SDK's gifts and the targets, and
 * each send the panel makes comes back into sendGift. Both sendGift and sendGiftById build a
 * SendGiftParam from the signed-in uid, the receiver, the propsId and the count. Both report the
 * outcome to the caller's callback, and on failure code 1002 they first open IPayUIService's
 * charge dialog. One SVGAManager is kept for the service's lifetime and handed to every
 * VipEntranceView that installSVGAView creates.
 */
package com.dorvarex.girgir.revenue.gift.impl

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.gift.panel.GiftPanelDialog
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.widget.VipEntranceView
import com.girgir.proto.nano.GirgirUser
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParam
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.IRevenueService

/**
 * The gift panel service: lists the gift SDK's gifts and sends them from the user's diamonds.
 */
@ServiceRegister(serviceInterface = IGiftUIService::class)
class GiftUIService : IGiftUIService {

    override fun init() {
        KLog.i(TAG, "init")
    }

    override fun initFreeGift(activity: Activity) {
        KLog.i(TAG, "initFreeGift $activity: no free gifts are offered")
    }

    /** The queue of VIP entrance animations, played by the view installSVGAView put in place last. */
    val svgaManager = SVGAManager()

    override fun showGiftPanel(activity: FragmentActivity, targets: List<GirgirUser.UserInfo>, resultOf: (GiftInfo) -> IDataCallback<Any?>) {
        // With no targets nothing is shown and resultOf is never called.
        if (targets.isEmpty()) return
        // If the revenue service, middleRevenue, the gift service or the gift list is null, the
        // panel still opens with an empty list.
        val gifts = giftService()?.getAllGiftInfo().orEmpty()
        // resultOf runs once per send, so each send reports to the callback for the gift actually
        // chosen. targetUid is the recipient picked in the panel.
        GiftPanelDialog.newInstance(gifts, targets) { gift, count, targetUid -> sendGift(activity, targetUid, gift, count, resultOf(gift)) }.show(activity)
    }

    override fun installSVGAView(context: Context, data: IGiftUIService.SVGAData, fl_im_gift: Int) {
        KLog.i(TAG, "installSVGAView from=${data.from} roomType=${data.roomType}")
        // destroy runs on the shared manager before the new view is bound to it. The manager
        // object itself is kept and reused, not replaced.
        svgaManager.destroy()
        VipEntranceView(svgaManager).installView(context, fl_im_gift)
    }

    /** Sends [count] of [gift] to [targetUid]; a balance too small for it opens the charge dialog. */
    fun sendGift(activity: FragmentActivity, targetUid: Long, gift: GiftInfo, count: Int, callback: IDataCallback<Any?>) {
        // Without a gift service, the callback receives -1 at once and no request is sent.
        val service = giftService() ?: return callback.onDataNotAvailable(-1, "no gift service")
        service.sendGift(SendGiftParam(AuthHelper.getUid(), targetUid, gift.propsId, count), object : IGiftRequestCallback<SendGiftResult> {
            override fun onSuccess(result: SendGiftResult?) {
                KLog.i(TAG, "sendGift ${gift.propsId}x$count to $targetUid done")
                callback.onDataLoaded(result)
                // The callback runs first and ComboHitEvent is posted after it. sendGiftById posts
                // no such event.
                Sly.postMessage(ComboHitEvent(gift.propsId, count, targetUid))
            }

            override fun onFail(failCode: Int, failReason: String?) {
                KLog.i(TAG, "sendGift ${gift.propsId}x$count to $targetUid failed $failCode $failReason")
                // Only 1002 opens the charge dialog. Every failure, 1002 included, still reaches
                // the callback, with a null reason turned into an empty string.
                if (failCode == CODE_NOT_ENOUGH) {
                    Axis.getService(IPayUIService::class.java)?.showChargeDialog(activity, giftUid = targetUid)
                }
                callback.onDataNotAvailable(failCode, failReason ?: "")
            }
        })
    }

    override fun sendGiftById(context: Context, user: GirgirUser.UserInfo, propsId: Int, source: Int, count: Int,
                              callback: IDataCallback<SendGiftResult?>?, extra: Any?) {
        // Because callback is nullable, a null callback makes the safe call yield null. The
        // trailing ?: Unit then still lets the function return early.
        val service = giftService() ?: return callback?.onDataNotAvailable(-1, "no gift service") ?: Unit
        // source is used only in this log line; the request carries just the sender, receiver,
        // propsId and count.
        KLog.i(TAG, "sendGiftById $propsId x$count to ${user.uid} from $source")
        service.sendGift(SendGiftParam(AuthHelper.getUid(), user.uid, propsId, count), object : IGiftRequestCallback<SendGiftResult> {
            override fun onSuccess(result: SendGiftResult?) {
                callback?.onDataLoaded(result)
            }

            override fun onFail(failCode: Int, failReason: String?) {
                KLog.i(TAG, "sendGiftById $propsId to ${user.uid} failed $failCode $failReason")
                if (failCode == CODE_NOT_ENOUGH) {
                    // The context must first be resolved to an activity. If findActivity gives
                    // null, no charge dialog opens, but the failure is still reported.
                    BaseDialog.findActivity(context)?.let {
                        Axis.getService(IPayUIService::class.java)?.showChargeDialog(it, giftUid = user.uid)
                    }
                }
                callback?.onDataNotAvailable(failCode, failReason ?: "")
            }
        })
    }

    /**
     * Any null link in the Axis, middleRevenue and giftService chain makes this return null, and
     * every caller treats that as a missing gift service.
     */
    private fun giftService() = Axis.getService(IRevenueService::class.java)?.middleRevenue?.giftService

    companion object {
        private const val TAG = "GiftUIService"
        /** The gift SDK's answer when the diamonds do not cover the gifts. */
        const val CODE_NOT_ENOUGH = 1002
    }
}
