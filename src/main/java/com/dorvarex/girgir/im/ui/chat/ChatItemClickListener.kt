/*
 * Dispatches clicks on child views inside chat message rows, choosing a branch by the clicked
 * view's id. It implements Function3 so it can be handed to a PagingAdapter as its child-click
 * callback. Each branch reads the row's MsgWithUser from the adapter and then calls into the
 * owning ChatFragment, its viewModel, or services fetched from Axis. Any of those services or the
 * viewModel may be null, and the safe calls then skip the action without any message. Some
 * actions, such as resending a message or sending a gift, are handed on to separate listener
 * objects that run later.
 */
package com.dorvarex.girgir.im.ui.chat

import android.view.View
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingAdapter
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.sweetkiss.SweetKissDialog
import com.dorvarex.girgir.im.ui.mediapreview.MediaEntry
import com.dorvarex.girgir.im.ui.mediapreview.PreviewActivity
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.jxenternet.honeylove.R
import com.yy.hiidostatis.defs.obj.Property
import kotlin.jvm.functions.Function3
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class ChatItemClickListener(val fragment: ChatFragment) :
    Function3<PagingAdapter<*>, View, Int, Unit> {

    /**
     * position is the adapter index of the clicked row. Only the portrait, tips and send-gift
     * branches check it against itemCount before reading the item.
     */
    override fun invoke(adapter: PagingAdapter<*>, view: View, position: Int) {
        KLog.info(fragment.TAG, "setOnItemChildClickListener() view: $view, position: $position")
        // A view id with no matching branch is ignored.
        when (view.id) {
            R.id.iv_thumbnail -> {
                val property = Property().apply {
                    // If the user service or the current user info is missing, gender is null, and
                    // toString() stores the text "null" under key2.
                    val gender = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
                    putString("key2", gender.toString())
                }
                // This event is sent on every thumbnail click, before the message type is checked,
                // so thumbnails that are not videos are counted too.
                Axis.getService(IHiido::class.java)?.sendEvent("20603", "0013", property)
                val item = adapter.getItem(position) as MsgWithUser
                // Only VIDEO messages go further. For other message types the click ends after the
                // event above.
                if (item.msg.msgType == MsgType.VIDEO) {
                    // For a paid video, the viewModel decides what happens and
                    // ChatFragmentPlayVideoListener continues playback. If viewModel is null,
                    // nothing happens.
                    if (item.msg.needShowVideoPaidFlag) {
                        fragment.viewModel?.checkPaidVideo(
                            item.msg,
                            ChatFragmentPlayVideoListener(fragment)
                        )
                    } else {
                        // This event is only sent for videos that someone else sent, never for the
                        // user's own.
                        if (item.msg.senderUid != AuthHelper.getUid()) {
                            val isMale =
                                Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 1
                            val iHiido = Axis.getService(IHiido::class.java)
                            iHiido?.sendEvent(
                                "54001",
                                "0005",
                                isMale.takeIf { it }?.let { "1" } ?: "2",
                                item.msg.senderUid.toString(),
                                "3"
                            )
                        }
                        KLog.info(fragment.TAG, "playVideo paid msgUUid:${item.msg.uuid}")
                        // The preview receives a single-entry list and opens at index 0. If
                        // videoInfo is missing, every URL becomes an empty string.
                        val mediaPreviews = ArrayList<MediaEntry>()
                        mediaPreviews.add(
                            MediaEntry(
                                type = 1,
                                coverThumUrl = item.msg.videoInfo?.coverThumbUrl
                                    ?: "",
                                url = item.msg.videoInfo?.videoUrl ?: "",
                                coverUrl = item.msg.videoInfo?.coverUrl ?: ""
                            )
                        )
                        PreviewActivity.start(fragment.requireActivity(), mediaPreviews, 0)
                    }
                }
            }
            R.id.ll_resend_msg -> {
                // The resend itself does not run here. It runs only when the user confirms the
                // dialog, so the confirm listener receives this listener, the position, the
                // adapter and the view.
                CommonDialog.Builder()
                    .setTitle(fragment.getString(R.string.im_resend_message_title))
                    .setContent(fragment.getString(R.string.im_resend_message_tips))
                    .setConfirmText(fragment.getString(R.string.im_overall_yes))
                    .setCancelText(fragment.getString(R.string.im_overall_no))
                    .setOnConfirmListener(
                        ChatFragmentItemClickConfirmListener(
                            this,
                            position,
                            adapter,
                            view
                        )
                    )
                    .build()
                    .show(fragment)
            }
            R.id.portraitImageView -> {
                if (position >= 0 && position < adapter.itemCount) {
                    val item = (adapter.getItem(position) as MsgWithUser)
                    // The row's user is nullable. When it is null, the profile still opens.
                    if (item.user?.userType == 2) {
                        //用户类型为 2 时不跳转到个人信息页面
                    } else {
                        Axis.getService(IUserService::class.java)?.showUserProfile(item.msg.senderUid, activity = fragment.requireActivity(), fromType = "3")
                    }
                }
            }
            R.id.tvTips -> {
                if (position >= 0 && position < adapter.itemCount) {
                    val item = adapter.getItem(position) as MsgWithUser
                    // Only SYSTEM_MSG rows react to a click on the tips text.
                    if (item.msg.msgType == MsgType.SYSTEM_MSG) {
                        KLog.debug(fragment.TAG, "click PayChatLimitedContent")
                        fragment.clickPayChatLimited("2")
                    }
                }
            }
            R.id.tv_received_gift -> {
                // A user who is not logged in sees a toast, and receiveGift is never called.
                if (!AccountStateHelper.isLogin()) {
                    ToastUtil.show(R.string.girgir_im_not_logged_in)
                    return
                }
                KLog.info(fragment.TAG, "click position $position to received gift.")
                // 收礼
                fragment.viewModel?.receiveGift("2")
            }
            R.id.tv_open_router -> {
                fragment.openRouter("2")
            }
            R.id.tv_send_gift -> {
                // 直接送礼
                if (position >= 0 && position < adapter.itemCount) {
                    val item = (adapter.getItem(position) as MsgWithUser)
                    // The direct gift is only sent from UNBLOCK_VIDEO rows.
                    if (item.msg.msgType == MsgType.UNBLOCK_VIDEO) {
                        Axis.getService(IGiftUIService::class.java)?.sendGiftById(
                            fragment.requireActivity(),
                            fragment.viewModel?.userLiveData()?.value?.covertToUserInfo() ?: return,
                            item.msg.unblockVideoInfo?.ungBlockGiftInfo?.propsId ?: 0,
                            2007,
                            1,
                            GiftSendCallback(this, item),
                            extra = if (AccountStateHelper.isVideoCall(Axis.getService(IVideoChatService::class.java)?.isVideo())) IPaySource.UNLOCKVIDEO else IPaySource.UNLOCKAUDIO
                        )
                    }
                }
            }
            R.id.tv_sweet_kiss -> {
                // The session uid falls back to 0L without a viewModel. Because withSessionUid
                // returns a nullable dialog, show is skipped when it returns null.
                SweetKissDialog().withSessionUid(fragment.viewModel?.uid() ?: 0L)?.show(fragment)
            }
        }
    }
}
