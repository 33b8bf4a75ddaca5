package com.dorvarex.girgir.revenue.api.gift

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.girgir.proto.nano.GirgirUser
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult

/**
 * Gift UI: the gift panel, free gifts and the SVGA gift animations.
 */
interface IGiftUIService {
    fun init()

    fun initFreeGift(activity: Activity)

    /**
     * Opens the gift panel for [targets] (the first is chosen; with several the panel lets the user pick): the gift
     * SDK's gifts and a count; each send is reported to the callback [resultOf] gives for the gift. A send the
     * balance cannot pay opens the charge dialog.
     */
    fun showGiftPanel(activity: FragmentActivity, targets: List<GirgirUser.UserInfo>, resultOf: (GiftInfo) -> IDataCallback<Any?>)

    /** Installs the VIP entrance animation into the container [fl_im_gift] of [context]'s activity; [data] says where from. */
    fun installSVGAView(context: Context, data: SVGAData, fl_im_gift: Int)

    /**
     * Sends [count] of the gift [propsId] to [user] without the panel ([source] names the entry); a balance too small
     * for it opens the charge dialog. [extra] is not used.
     */
    fun sendGiftById(context: Context, user: GirgirUser.UserInfo, propsId: Int, source: Int, count: Int,
                     callback: IDataCallback<SendGiftResult?>?, extra: Any?)

    /**
     * Sends [count] of [gift] to [user] again for a chat gift message that failed; [callback] gets the user, the gift,
     * the count, [checked] and the result (0 when it went out, else the failure code).
     */
    fun sendIMGift(context: Context, user: GirgirUser.UserInfo?, gift: GiftInfo?, count: Int, checked: Boolean, autoBuy: Boolean,
                   callback: (GirgirUser.UserInfo?, GiftInfo?, Int, Boolean, Int) -> Unit) {
        if (user == null || gift == null) return callback(user, gift, count, checked, -1)
        sendGiftById(context, user, gift.propsId, SOURCE_IM_RESEND, count, object : IDataCallback<SendGiftResult?> {
            override fun onDataLoaded(result: SendGiftResult?) = callback(user, gift, count, checked, 0)
            override fun onDataNotAvailable(errorCode: Int, desc: String) = callback(user, gift, count, checked, errorCode)
        }, autoBuy)
    }

    /** Callback of the gift panel, handed to its recipient picker. */
    interface IRevenueCallback

    /** Where a gift animation view is installed, and for which room type. */
    class SVGAData {
        var from: From? = null
        var roomType: Int = 0

        enum class From { IM, VIDEO_CHAT }
    }

    companion object {
        /** The gift source of a chat gift message sent again. */
        const val SOURCE_IM_RESEND = 2001
    }
}
