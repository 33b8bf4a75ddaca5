/*
 * Binds a list of users, each paired with a link-invite state, into rows of a RecyclerView for the
 * live link feature. The adapter inflates one row layout per item. The inner ViewHolder looks up
 * its child views once, then on each bind fills the avatar, VIP medal, nickname, gender and age,
 * option button, online dot, pay-growth badge and medals from the item's user info. Taps go to the
 * `listener` field: the option button passes on the item and its position only when the network is
 * available, and the whole row passes on the user info.
 */
package com.dorvarex.girgir.video.living.link

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.bean.AvatarStatus as AvatarCheckStatus
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.TimeUtils as AgeCalculator
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.framework.widget.MedalContainerLayout
import com.dorvarex.girgir.framework.widget.SexAgeView
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.profile.api.IUserService
import com.jxenternet.honeylove.R
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.util.NetworkUtils

class LinkUserListAdapter(context: Context?): BaseRecycleAdapter<LinkUserListAdapter.UserInfoWithLinkStatus>(context) {

    /**
     * Read on every bind; when false the online indicator's visibility is not touched, so it keeps
     * whatever the layout or an earlier bind set.
     */
    var showOnlineStatus = false

    /**
     * The state decides the option button's label and look: INVITED and ACCEPTED are drawn gray,
     * EMPTY hides the button, and every other state uses the yellow style.
     */
    enum class LinkInviteStatus {
        INVITE,
        INVITED,
        ACCEPT,
        ACCEPTED,
        LINKING,
        BANNED,
        EMPTY
    }

    @DontProguardClass
    class UserInfoWithLinkStatus(var status: LinkInviteStatus, var userInfo: GirgirUser.UserInfo, var applyPosition : Int? = 0)

    /**
     * Callbacks are delivered only while `listener` is non-null; with no listener set, taps do
     * nothing beyond the network check.
     */
    interface OnLinkUserClickListner {
        fun onOptionClick(userInfoWithLinkStatus: UserInfoWithLinkStatus, position: Int)

        fun onUserClick(userInfo: GirgirUser.UserInfo)
    }

    var listener: OnLinkUserClickListner? = null

    /**
     * Inflating with the parent but attachToRoot false gives the row its layout params and leaves
     * attaching it to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_linkuser, parent, false)

        return ViewHolder(view)
    }

    /**
     * The views are nullable, so a layout that lacks one of the ids skips that part of the bind
     * instead of crashing.
     */
    internal open inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private var avatarView: AvatarView? = null
        private var nicknameView: TextView? = null
        private var optionView: TextView? = null
        private var sexAgeView: SexAgeView? = null
        private var vipIcon: ImageView? = null
        private var onlineView: View? = null
        private var payGrowthLogoView: ImageView? = null
        private var payGrowthLevelView: TextView? = null
        private var medalContainer: MedalContainerLayout? = null

        init {
            val iTemView = itemView
            avatarView = iTemView?.findViewById(R.id.avatarView)
            nicknameView = iTemView?.findViewById(R.id.tv_nickname)
            optionView = iTemView?.findViewById(R.id.tv_option)
            sexAgeView = iTemView?.findViewById(R.id.sexAgeView)
            vipIcon = iTemView?.findViewById(R.id.iv_vip)
            onlineView = iTemView?.findViewById(R.id.view_online)
            payGrowthLogoView = iTemView?.findViewById(R.id.personal_pay_growth_logo)
            payGrowthLevelView = iTemView?.findViewById(R.id.personal_tv_pay_growth_level)
            medalContainer = iTemView?.findViewById(R.id.medal_container)
        }

        override fun initializeData(position: Int) {
            // The item is taken fresh from the adapter's data on each bind, and the click closures
            // below capture this item and position.
            val item = this@LinkUserListAdapter.data[position]
            val userInfo = item?.userInfo

            // Only the first avatar frame is used; an empty frame URL is passed when the user has
            // no frames.
            avatarView?.updateAvatarAndFrameUrl(userInfo?.avatarUrl, if (userInfo?.avatarFrames.isNullOrEmpty()) {
                ""
            } else {
                userInfo?.avatarFrames?.get(0)?.frameUrl
            })
            // Only the signed-in user's own row gets the review overlay. The status defaults to
            // "checking", so the overlay shows unless the current user info is available and
            // reports another status.
            if(AuthHelper.getUid() == userInfo?.uid){
                // 更新自己的头像审核状态
                var avatarStatus =  AvatarCheckStatus.checkingStatus()
                Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.let { myInfo ->
                    avatarStatus = myInfo.avatarStatus
                }

                avatarView?.updateHeaderCheckState(avatarStatus == AvatarCheckStatus.checkingStatus())
            }

            // vip level
            if (TextUtils.isEmpty(userInfo?.vipLevelInfo?.vipMedal)) {
                vipIcon?.visibility = View.GONE
            } else {
                vipIcon?.visibility = View.VISIBLE
                GlideUtils.loadImage(
                    vipIcon,
                    userInfo?.vipLevelInfo?.vipMedal ?: ""
                )
            }

            nicknameView?.text = userInfo?.nickName
            // A missing user falls back to gender 0 and birthday 0L, and the computed age is
            // passed on as a string.
            sexAgeView?.updateData(userInfo?.gender ?: 0, AgeCalculator.calculateAge(userInfo?.birthday ?: 0L).toString())

            optionView?.let {
                // The click action is set again on every bind, so a recycled holder always reports
                // the item it currently shows.
                ClickHelper.setClickAction(it) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtil.showToast(R.string.video_network_error)
                    } else {
                        listener?.onOptionClick(item, position)
                    }
                }
            }
            itemView.setOnClickListener {
                listener?.onUserClick(item?.userInfo!!)
            }

            // Visibility, background and text color are reset before the state switch because
            // holders are recycled. For example, a holder last bound to EMPTY (button GONE) and
            // then reused for INVITE must become visible and yellow again.
            optionView?.visibility = View.VISIBLE
            optionView?.setBackgroundResource(R.drawable.rect_round_2dp_yellow_mask)
            optionView?.setTextColor(ContextCompat.getColor(context, R.color.color_caca00))
            optionView?.text = when (item.status) {
                LinkInviteStatus.INVITE -> {
                    context.getString(R.string.video_living_link_invite)
                }
                LinkInviteStatus.INVITED -> {
                    optionView?.setBackgroundResource(R.drawable.rect_round_2dp_gray_mask)
                    optionView?.setTextColor(ContextCompat.getColor(context, R.color.color_5f5f5f))
                    context.getString(R.string.video_living_link_invited)
                }
                LinkInviteStatus.ACCEPT -> {
                    context.getString(R.string.video_living_link_accept)
                }
                // ACCEPTED reuses the ACCEPT label and differs only in the gray styling.
                LinkInviteStatus.ACCEPTED -> {
                    optionView?.setBackgroundResource(R.drawable.rect_round_2dp_gray_mask)
                    optionView?.setTextColor(ContextCompat.getColor(context, R.color.color_5f5f5f))
                    context.getString(R.string.video_living_link_accept)
                }
                LinkInviteStatus.LINKING -> {
                    context.getString(R.string.video_living_link_ing)
                }
                LinkInviteStatus.BANNED -> {
                    context.getString(R.string.video_living_link_banned)
                }
                LinkInviteStatus.EMPTY -> {
                    optionView?.visibility = View.GONE
                    ""
                }
            }

            if(showOnlineStatus){
                onlineView?.visibility = View.VISIBLE

                // A userStatus of 1 or 3 selects the online icon; any other value selects the
                // leave icon.
                onlineView?.setBackgroundResource(
                    if(item.userInfo.userStatus == 1 || item.userInfo.userStatus == 3) R.drawable.ic_online else R.drawable.ic_leave
                )
            }

            updatePayGrowth(userInfo)
            updateMedals(userInfo)
        }

        /**
         * With no medals, an empty list is passed first so medals from a previous bind are
         * cleared, and then the container is hidden.
         */
        private fun updateMedals(info: GirgirUser.UserInfo?) {
            val medals = info?.medals
            if (medals == null || medals.size == 0) {
                medalContainer?.addMedal(ArrayList())
                medalContainer?.visibility = View.GONE
            } else {
                val medalDataList = ArrayList<MedalContainerLayout.DataItem>()
                medalContainer?.visibility = View.VISIBLE

                for (e: GirgirUser.Medal in medals) {
                    val url: String = e.iconUrl
                    // Medals with a blank icon URL are skipped. Three medals with one blank URL
                    // show two icons, and the container stays visible even if every URL is blank.
                    if (url.isNotEmpty()) {
                        medalDataList.add(
                            MedalContainerLayout.DataItem(
                                iconUrl = url
                            )
                        )
                    }
                }
                medalContainer?.addMedal(medalDataList)
            }
        }

        /**
         * Only one of logo or text is shown. A non-empty logo list shows the first logo. Otherwise
         * the level is shown as text, for example payLevel 5 gives "Lv5". With no payGrowth, both
         * views are hidden.
         */
        private fun updatePayGrowth(info: GirgirUser.UserInfo?) {
            val payGrowth = info?.payGrowth
            if (payGrowth != null) {
                val payGrowthLogos = payGrowth.payGrowthLogos
                if (payGrowthLogos != null && payGrowthLogos.size != 0)  {
                    payGrowthLevelView?.visibility = View.GONE
                    payGrowthLogoView?.visibility = View.VISIBLE
                    GlideUtils.loadImage(
                        payGrowthLogoView,
                        payGrowth.payGrowthLogos[0].logoUrl
                    )
                } else {
                    payGrowthLogoView?.visibility = View.GONE
                    payGrowthLevelView?.visibility  = View.VISIBLE
                    payGrowthLevelView?.text = "Lv" + payGrowth.payLevel
                }
            } else {
                payGrowthLogoView?.visibility = View.GONE
                payGrowthLevelView?.visibility = View.GONE
            }
        }
    }
}
