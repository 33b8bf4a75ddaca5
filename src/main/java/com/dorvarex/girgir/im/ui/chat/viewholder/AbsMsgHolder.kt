/*
 * Binds one chat message row in a paging list: a fixed container layout hosts a content layout
 * that each subclass supplies, and the base class sets side, status, avatar, time and withdraw
 * state before subclass content is bound. Each bind runs onBindItem, then onBind, then bindCommon
 * (layout direction, one-time content inflation, status, time), then bindSide, which calls
 * onBindHeader for the current user's messages and onBindFooter for all others. Subclasses that
 * override onBind must call super first, and may use the protected helpers for coin reward tips,
 * image thumbnails and a two-step fade animation. A withdrawn message replaces its content with a
 * tip text; for the sender's own recent text message, that tip carries a span that posts a
 * WithdrawMsgClickEvent.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.CallSuper

import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.TimeUtils as TimeFormatter
import com.dorvarex.girgir.framework.util.TypefaceUtils
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingHolder
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.event.WithdrawMsgClickEvent
import com.dorvarex.girgir.im.ui.mediapreview.MediaEntry
import com.dorvarex.girgir.im.ui.mediapreview.PreviewActivity
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues
import com.jxenternet.honeylove.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.hiidostatis.defs.obj.Property

import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.AxisCenter
import tv.athena.core.sly.SlyCenter
import tv.athena.klog.api.KLog

/**
 * Subclasses give only the content layout through getContentLayoutId; the outer container layout
 * is fixed by the final getLayoutId.
 */
abstract class AbsMsgHolder<T> : SimplePagingHolder() {
    /**
     * Set only when the content layout is first inflated, from that first message's sender;
     * binding other messages later leaves it unchanged.
     */
    private var isSelfSent = false

    /**
     * Casts every item to MsgWithUser, so a DifferData of any other type throws ClassCastException
     * here.
     */
    override fun onBindItem(helper: PagingHolder, data: DifferData, payloads: List<Any>?) {
        onBind(helper, data as MsgWithUser, payloads)
    }

    /**
     * Overrides must call super so the shared container state is set before subclass content is
     * bound; the header or footer hook then runs after it.
     */
    @CallSuper
    open fun onBind(item: PagingHolder, data: MsgWithUser, payloads: List<Any>?) {
        bindCommon(item, data, payloads)
        val sendBySelf = data.msg.senderUid == AuthHelper.getUid()
        bindSide(item, sendBySelf, data)
    }

    private fun bindCommon(item: PagingHolder, user: MsgWithUser, payloads: List<Any>?) {
        applyLayoutDirection(user.msg.senderUid == AuthHelper.getUid())
        ensureContentView(item, user, payloads)
        bindStatus(item, user, payloads)
        bindTime(item, user, payloads)
    }

    abstract fun getContentLayoutId(): Int

    final override fun getLayoutId(): Int {
        return R.layout.item_chat_msg_container_view
    }

    /**
     * Exactly one hook runs per bind: onBindHeader for own messages, onBindFooter for everyone
     * else's.
     */
    private fun bindSide(item: PagingHolder, sendBySelf: Boolean, user: MsgWithUser) {
        when {
            sendBySelf -> onBindHeader(item, user)
            else -> onBindFooter(item, user)
        }
    }

    open fun onBindHeader(item: PagingHolder, user: MsgWithUser) {}

    open fun onBindFooter(item: PagingHolder, user: MsgWithUser) {}

    /**
     * Own messages get layout direction 1 and others 0, the values of View.LAYOUT_DIRECTION_RTL
     * and LAYOUT_DIRECTION_LTR, so own messages are mirrored to the other side.
     */
    private fun applyLayoutDirection(isSend: Boolean) {
        if (isSend) {
            containerView?.layoutDirection = 1
        } else {
            containerView?.layoutDirection = 0
        }
    }

    /**
     * Shows the time label unless the following item was inserted within five minutes.
     */
    private fun bindTime(item: PagingHolder, user: MsgWithUser, payloads: List<Any>?) {
        val index = item.position()
        val curInsertTime = user.msg.insertTime
        // The last adapter position has no neighbour to compare with, so its time is always shown.
        if (index + 1 < item.itemCount()) {
            val nextUser = item.getItem(index + 1) as MsgWithUser?
            val nextInsertTime = nextUser?.msg?.insertTime ?: 0
            // The threshold is 5 * 60 * 1000 = 300,000 ms. For example, current 1,000,000 and next
            // 600,000 give a gap of 400,000, so the label shows; a next item at 800,000 gives
            // 200,000 and hides it. A next item with a later time gives a negative gap and also
            // hides it.
            if ((curInsertTime - nextInsertTime) > 5 * 60 * 1000) {
                item.show(R.id.timeTextView).setText(R.id.timeTextView, TimeFormatter.instance.format(curInsertTime))
            } else {
                item.hide(R.id.timeTextView)
            }
        } else {
            item.show(R.id.timeTextView).setText(R.id.timeTextView, TimeFormatter.instance.format(curInsertTime))
        }
    }

    /**
     * Update message display base on it's status.
     */
    private fun bindStatus(item: PagingHolder, user: MsgWithUser, payloads: List<Any>?) {
        // Every status view is hidden first, so a recycled row never keeps an indicator from the
        // message it showed before.
        item.hide(R.id.tv_read)
        item.hide(R.id.ll_resend_msg)
        item.hide(R.id.progressBar)
        item.hide(R.id.tv_withdraw_tip)
        // Only FAIL and READ show an extra indicator; any other non-withdrawn status shows none.
        if (user.msg.status == MsgStatus.FAIL) {
            item.show(R.id.ll_resend_msg)
        } else if (user.msg.status == MsgStatus.READ) {
            item.show(R.id.tv_read)
        } else if (user.msg.status == MsgStatus.WITHDRAW) {
            // A withdrawn message hides both the content and the coin profit tip, and shows only
            // the tip text.
            item.hide(R.id.ll_msg_content)
            item.hide(R.id.ll_message_profit_tips)
            item.show(R.id.tv_withdraw_tip)
            if (user.msg.senderUid == AuthHelper.getUid()) {
                // For the sender's own message, the format argument is a fixed literal rather than
                // a nickname.
                val selfStr = ResourceValues.resources().getString(R.string.m_withdraw_tip_self, "你")
                val builder = SpannableStringBuilder(selfStr)
                val userService = AxisCenter.instance.getService(IUserService::class.java)
                // Uses the time from IUserService and falls back to the device clock when that
                // service is not registered.
                val curTime = userService?.nowTime ?: System.currentTimeMillis()
                // The withdraw action is offered only for TEXT messages whose insertTime is less
                // than 300,000 ms old. This check runs only at bind time.
                if (curTime - user.msg.insertTime < 5 * 60 * 1000 && user.msg.msgType == MsgType.TEXT) {
                    val btnStr = ResourceValues.resources().getString(R.string.im_withdraw_message_text)
                    builder.append(btnStr)
                    // Both spans cover only the appended button text, from the end of selfStr to
                    // the end of the builder, so only that part is blue and clickable.
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#44A4FB")), selfStr.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(WithdrawClickSpan(user), selfStr.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    item.findView<TextView>(R.id.tv_withdraw_tip).text = builder
                    AccountStateHelper.refresh(item.findView<TextView>(R.id.tv_withdraw_tip))
                } else {
                    item.findView<TextView>(R.id.tv_withdraw_tip).text = selfStr
                }
            } else {
                // Other users' withdrawn messages use the sender's nickname, or a fixed literal
                // when the user record or nickname is missing.
                item.findView<TextView>(R.id.tv_withdraw_tip).text =
                    ResourceValues.resources().getString(R.string.m_withdraw_tip_self, user.user?.nickname ?: "对方")
            }
            // Returns before the avatar is bound, leaving ll_msg_content hidden for this row.
            return
        }
        // Shows the content again, since a withdrawn message bound earlier to this recycled row
        // may have hidden it.
        item.show(R.id.ll_msg_content)
        val sendBySelf = user.msg.senderUid == AuthHelper.getUid()
        val portraitUrl: String
        val avatarFrameUrl: String
        // The own avatar comes from the current user's profile. The frame is the privilege frame
        // if it is non-empty, otherwise the first entry of avatarFrames, otherwise an empty
        // string.
        if (sendBySelf) {
            val userService = AxisCenter.instance.getService(IUserService::class.java)
            val userInfo = userService?.getCurrentUserInfo()
            portraitUrl = userInfo?.avatarUrl ?: ""
            val privilegeFrame = userService?.getPrivilegeFrame(user.msg.senderUid)
            avatarFrameUrl = if (!TextUtils.isEmpty(privilegeFrame)) {
                privilegeFrame ?: ""
            } else if ((userInfo?.avatarFrames?.size ?: 0) > 0 && userInfo != null) {
                userInfo.avatarFrames?.get(0)?.frameUrl ?: ""
            } else {
                ""
            }
        } else {
            // For other users, a non-empty privilegeAvatar takes the place of avatarFrame; both
            // default to empty strings.
            portraitUrl = user.user?.avatarUrl ?: ""
            val avatarFrameUrl1 = user.user?.avatarFrame ?: ""
            avatarFrameUrl = if (TextUtils.isEmpty(user.user?.privilegeAvatar)) avatarFrameUrl1 else user.user?.privilegeAvatar ?: ""
        }
        item.findView<AvatarView>(R.id.portraitImageView).updateAvatarAndFrameUrl(portraitUrl, avatarFrameUrl)
        if (user.msg.senderUid == AuthHelper.getUid() && user.msg.msgType == MsgType.VIDEO) {
            item.hide(R.id.progressBar)
        }
        item.unbindView(R.id.portraitImageView)
        item.unbindView(R.id.ll_resend_msg)
    }

    private fun ensureContentView(item: PagingHolder, user: MsgWithUser, payloads: List<Any>?) {
        val contentContainer = item.findView<FrameLayout>(R.id.contentFrameLayout)
        // The content layout is inflated only when the container is empty, so later binds reuse
        // the views already there.
        if (contentContainer.childCount == 0) {
            isSelfSent = user.msg.senderUid == AuthHelper.getUid()
            LayoutInflater.from(item.context).inflate(getContentLayoutId(), contentContainer, true)

        }
        item.bindView(R.id.contentFrameLayout)
    }

    /**
     * Renders the coin reward tip by gift status: 0 unclaimed, 1 received, 2 expired,
     * 3 plays the collect animation, then marks it received and resends the message.
     */
    protected fun bindGoldOrder(item: PagingHolder, msg: Msg) {
        // Withdrawn messages are skipped, so the profit tip that bindStatus hid stays hidden.
        if (msg.status == MsgStatus.WITHDRAW) {
            return
        }
        msg.imTextOrderData?.let {
            val svgaImageView = item.findView<SVGAImageView>(R.id.svga_gold)
            val ivGold = item.findView<ImageView>(R.id.iv_gold)
            val tvMessageProfitNum = item.findView<TextView>(R.id.tv_message_profit_num)
            tvMessageProfitNum.setTypeface(TypefaceUtils.getTypeface(DinCondBlackOtf))
            val msgTips = item.findView<TextView>(R.id.tv_message_profit_status)
            // Needs IUserService to be registered, because !! throws otherwise. An unclaimed order
            // (0) whose expireTime is before nowTime is set to expired (2) on the order object
            // itself, not only on screen.
            if (it.expireTime < AxisCenter.instance.getService(IUserService::class.java)!!.nowTime && it.giftStaus == 0) {
                it.giftStaus = 2
            }
            when (it.giftStaus) {
                0 -> {
                    ivGold.visibility = View.VISIBLE
                    svgaImageView.visibility = View.GONE
                    tvMessageProfitNum.visibility = View.VISIBLE
                    tvMessageProfitNum.text = "x${it.coinNum}"
                    ivGold.setImageResource(R.drawable.ic_svga_coin)
                    msgTips.text = ResourceValues.resources().getString(R.string.qq, AppConfigV2.instance.getValue(AppConfigKey.IM_MSG_CAN_RECIEVE_TIME_STR))
                }
                // State 3 first draws the static coin and count, then loads the SVGA asset. On
                // success the animation plays and the views fade; on error the state goes straight
                // to received.
                3 -> {
                    ivGold.visibility = View.VISIBLE
                    svgaImageView.visibility = View.GONE
                    tvMessageProfitNum.visibility = View.VISIBLE
                    tvMessageProfitNum.text = "x${it.coinNum}"
                    ivGold.setImageResource(R.drawable.ic_svga_coin)
                    svgaImageView.loops = 1
                    val parser = SVGAParser(svgaImageView.context)
                    parser.parse("gold_animate.svga", object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            KLog.info("AbsMsgHolder", "parse complete,start show")
                            svgaImageView.visibility = View.VISIBLE
                            ivGold.visibility = View.GONE
                            svgaImageView.setVideoItem(videoItem)
                            svgaImageView.startAnimation()
                            // There is no start action. midRun switches the row to the grey
                            // received look while the views are invisible. endRun, after the
                            // fade-in, stores state 1 and sends the message through
                            // IMDataRepository.
                            playFadeSequence(null, Runnable {
                                ivGold.visibility = View.VISIBLE
                                svgaImageView.visibility = View.GONE
                                tvMessageProfitNum.visibility = View.VISIBLE
                                tvMessageProfitNum.text = ""
                                ivGold.setImageResource(R.drawable.ic_svga_coin_gray)
                                msgTips.text = ResourceValues.getString(R.string.m_show_has_receive)
                            }, Runnable {
                                it.giftStaus = 1
                                IMDataRepository.sendMsg(msg)
                            }, ivGold, svgaImageView, tvMessageProfitNum, msgTips)
                        }

                        // Without the animation, the state still becomes 1 and the message is
                        // sent, but this branch does not switch the views to the grey look.
                        override fun onError() {
                            KLog.info("AbsMsgHolder", "show animate fail")
                            it.giftStaus = 1
                            IMDataRepository.sendMsg(msg)
                        }
                    })
                    // Set right after the parse is requested; midRun later replaces it with the
                    // received text.
                    msgTips.text = ResourceValues.resources().getString(R.string.qq, AppConfigV2.instance.getValue(AppConfigKey.IM_MSG_CAN_RECIEVE_TIME_STR))
                }
                1 -> {
                    ivGold.visibility = View.VISIBLE
                    svgaImageView.visibility = View.GONE
                    tvMessageProfitNum.visibility = View.VISIBLE
                    tvMessageProfitNum.text = ""
                    ivGold.setImageResource(R.drawable.ic_svga_coin_gray)
                    msgTips.text = ResourceValues.getString(R.string.m_show_has_receive)
                }
                2 -> {
                    ivGold.visibility = View.GONE
                    svgaImageView.visibility = View.GONE
                    tvMessageProfitNum.visibility = View.GONE
                    msgTips.text = ResourceValues.getString(R.string.m_show_expired)
                }
                else -> {
                    msgTips.text = ResourceValues.resources().getString(R.string.qq, AppConfigV2.instance.getValue(AppConfigKey.IM_MSG_CAN_RECIEVE_TIME_STR))
                }
            }
        }

        // The profit tip row is visible only when the message carries order data.
        item.bindVisibility(R.id.ll_message_profit_tips) { msg.imTextOrderData != null }
        // This padding is applied whether or not the message has order data.
        item.findView<LinearLayout>(R.id.ll_msg_content).setPadding(AccountStateHelper.dp(12), AccountStateHelper.dp(10), AccountStateHelper.dp(5), AccountStateHelper.dp(2))
    }

    /**
     * Fades every given view from alpha 1 to 0 together over 1000 ms, runs midRun, then fades them
     * back from 0 to 1 over 500 ms and runs endRun, about 1500 ms in all. startRun runs when the
     * first fade starts, and any Runnable may be null.
     */
    protected fun playFadeSequence(startRun: Runnable?, midRun: Runnable?, endRun: Runnable?, vararg v: View) {
        val animatorSet = AnimatorSet()
        val animList = ArrayList<ObjectAnimator>()
        for (view in v) {
            val objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)
            animList.add(objectAnimator)
        }
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                midRun?.run()
                val animatorSet1 = AnimatorSet()
                // The shared list is cleared and refilled with fade-in animators for the second
                // set.
                animList.clear()
                for (view in v) {
                    val objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
                    animList.add(objectAnimator)
                }
                animatorSet1.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator?) {
                    }

                    override fun onAnimationEnd(p0: Animator?) {
                        endRun?.run()
                    }

                    override fun onAnimationCancel(p0: Animator?) {
                    }

                    override fun onAnimationStart(p0: Animator?) {
                    }
                })
                animatorSet1.duration = 500
                animatorSet1.playTogether(animList as Collection<Animator>)
                animatorSet1.start()
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
                startRun?.run()
            }
        })
        animatorSet.duration = 1000
        animatorSet.playTogether(animList as Collection<Animator>)
        animatorSet.start()
    }

    /**
     * True for IMAGE and VIDEO only.
     */
    protected fun isMediaType(msgType: MsgType) = msgType == MsgType.IMAGE || msgType == MsgType.VIDEO

    protected fun bindThumbnail(item: PagingHolder, msg: Msg) {
        // Video thumbnails get no click-to-preview handler here.
        if (msg.msgType == MsgType.VIDEO) {
            item.unbindView(R.id.iv_thumbnail)
        } else {
            item.findView<View>(R.id.iv_thumbnail).setOnClickListener {
                val property = Property()
                val gender = AxisCenter.instance.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
                // A null gender becomes the string "null" through toString.
                property.putString("key2", gender.toString())
                AxisCenter.instance.getService(IHiido::class.java)?.sendEvent("20603", "0013", property)
                val list = ArrayList<MediaEntry>()
                val callback = item.adapter()
                var startPos = 0
                var position = 0
                // Walks the adapter from the last index down to 0, collecting only image messages,
                // and records where the clicked message falls in that list. For example, with
                // items [image A, text, image B] and a click on A: B becomes entry 0, the text is
                // skipped, and A becomes entry 1, so startPos is 1.
                for (i in callback.itemCount - 1 downTo 0) {
                    val peek = callback.peek(i)
                    if (peek is MsgWithUser && peek.msg.msgType == MsgType.IMAGE) {
                        // Missing image info gives empty thumbnail and origin URLs.
                        list.add(MediaEntry(0, peek.msg.imageInfo?.thumbUrl ?: "", "",
                                peek.msg.imageInfo?.originUrl ?: ""))
                        // Matched by msgId; if nothing matches, startPos stays 0.
                        if (peek.msg.msgId == msg.msgId) {
                            startPos = position
                        }
                        position += 1
                    }
                }
                PreviewActivity.launch(item.itemView.context, list, startPos)
            }
        }
        // A long press is passed on to the content container's long-click handling. Returning true
        // consumes it, so the click listener does not also fire.
        item.findView<View>(R.id.iv_thumbnail).setOnLongClickListener {
            item.findView<FrameLayout>(R.id.contentFrameLayout).performLongClick()
            true
        }
    }

    /**
     * Attached only to the own-text withdraw tip. On click, it posts the message's text content,
     * or an empty string when textInfo is null, as a WithdrawMsgClickEvent through SlyCenter.
     */
    private class WithdrawClickSpan(private val user: MsgWithUser) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            // Removes the default link underline; the colour comes from the separate
            // ForegroundColorSpan.
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            val inputContent = user.msg.textInfo?.content ?: ""
            SlyCenter.instance.sendMessage(WithdrawMsgClickEvent(inputContent))
        }
    }

    companion object {
        /**
         * Font asset name passed to TypefaceUtils for the coin count text.
         */
        private const val DinCondBlackOtf = "DINCond-Black.otf"
    }
}
