/*
 * Binds a recent-visitor list with two row kinds: a single visitor row (view type 0, a
 * VisitorItem) and a group row (view type 2, a VisitorMoreItem) that shows up to three avatars and
 * a count. A full bind goes through convert to convertItem, which picks bindUserInfo or
 * bindVisitorGroup by the holder's view type. A partial refresh with payload 1 goes through
 * convertItemPayloads and reruns only bindLiveStatus. bindUserInfo builds its description text
 * with buildUserDesc, which turns server codes into text through getMaritalStatusText and
 * getReligionText. Every tap goes to the shared viewClickListener, which is looked up only when
 * the tap happens.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.girgir.proto.nano.GirgirUser.UserVisitor
import com.dorvarex.girgir.commonresource.widget.UserTagsView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.TimeUtils as AgeCalculator
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.TimeUtils as TimeFormatter
import com.dorvarex.girgir.framework.util.TypefaceUtils
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.jxenternet.honeylove.R
import com.opensource.svgaplayer.SVGAImageView
import tv.athena.auth.api.AuthHelper
import tv.athena.util.AppContext

/**
 * The given list is copied into a new mutable list for the base adapter, so changing the caller's
 * list later does not change the rows; a null list passes null to the base class.
 */
class RecentVisitorAdapter(
    data: List<MultiItemEntity>?
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data?.toMutableList()) {

    /**
     * Every click handler reads this field when it fires, so a listener set after binding still
     * gets taps, and a null listener makes taps do nothing.
     */
    var viewClickListener: OnViewClickListener? = null

    init {
        // 0: 单个来访用户  2: 多个来访用户合集
        addItemType(0, R.layout.item_recent_visitor)
        // These type numbers must match the item types the entities report, because convertItem
        // casts each item by view type (0 to VisitorItem, 2 to VisitorMoreItem); a mismatch fails
        // the cast.
        addItemType(2, R.layout.item_recent_visitor_group)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        convertItem(helper, item)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity, payloads: List<Any>) {
        convertItemPayloads(helper, item, payloads)
    }


    protected fun convertItem(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (item == null) return
        // Any view type other than 0 or 2 binds nothing.
        when (helper.itemViewType) {
            0 -> bindUserInfo(helper, (item as VisitorItem).data)
            2 -> bindVisitorGroup(helper, item as VisitorMoreItem)
        }
    }

    protected fun convertItemPayloads(helper: BaseViewHolder, item: MultiItemEntity?, payloads: List<Any?>) {
        // A non-empty payload list means a partial refresh: each payload equal to 1 rebinds only
        // the live/hidden indicator, and any other payload value is ignored.
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                if (payload == 1) {
                    val visitorItem = item as VisitorItem?
                    visitorItem?.data?.let { bindLiveStatus(helper, it) }
                }
            }
        } else {
            // With no payloads, null entries are dropped and the base class's payload overload is
            // called.
            item?.let { super.convert(helper, it, payloads.filterNotNull()) }
        }
    }

    //头像 昵称  年龄 性别 地区 会员等级 标签
    private fun bindUserInfo(holder: BaseViewHolder, user: UserVisitor?) {
        // Returns before touching any view when the visitor or its userInfo is null.
        val userInfo = user?.userInfo ?: return
        // 最近来访时间
        holder.setText(R.id.tv_time, TimeFormatter.format(user.visitTime))
        GlideUtils.loadImage(holder.getView<ImageView>(R.id.user_icon), userInfo.avatarUrl)
        holder.setText(R.id.user_name, userInfo.remarkName)

        // 名称颜色
        holder.getView<TextView>(R.id.user_name).setTextColor(
            if (userInfo.vipLevelInfo != null) ContextCompat.getColor(AppContext.getContext(), R.color.color_vip_nickname)
            else ContextCompat.getColor(AppContext.getContext(), R.color.color_text_primary_dark)
        )
        // 年龄
        val tvAge = holder.getView<TextView>(R.id.user_gender_age_tv)
        // The age is worked out from the birthday by AgeCalculator.getAge and shown as a plain
        // number.
        tvAge.text = AgeCalculator.getAge(userInfo.birthday).toString()
        // Gender 0 gets the male style and 1 the female style; any other value leaves the view's
        // background and icon unchanged.
        if (userInfo.gender == 0) {
            tvAge.setBackgroundResource(R.drawable.bg_user_male)
            tvAge.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_profile_male, 0, 0, 0)
        } else if (userInfo.gender == 1) {
            tvAge.setBackgroundResource(R.drawable.bg_user_female)
            tvAge.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_profile_female, 0, 0, 0)
        }
        // A null or empty city shows the im_location_unknown string instead.
        if (!TextUtils.isEmpty(userInfo.city)) {
            holder.setText(R.id.user_location, userInfo.city)
        } else {
            holder.setText(R.id.user_location, R.string.im_location_unknown)
        }
        //标签
        val isOwner = userInfo.uid == AuthHelper.getUid()
        // isMySelf is true when the visitor is the signed-in user, and the tags are laid out in
        // the order VIP, identity, recommend.
        holder.getView<UserTagsView>(R.id.recent_visitor_profile_user_tags).updateData(
            UserTagsView.TagUIModel.TagUIModelFactory.create(userInfo = userInfo),
            isMySelf = isOwner,
            orderedTags = listOf(
                UserTagsView.TagType.TYPE_VIP,
                UserTagsView.TagType.TYPE_IDENTIFY,
                UserTagsView.TagType.TYPE_RECOMMEND
            )
        )
        //简介
        holder.setText(R.id.user_desc, buildUserDesc(userInfo))

        //是否直播中
        bindLiveStatus(holder, user)

        // A tap on the avatar and a tap on the whole row both pass the same userInfo, but to
        // different callbacks.
        ClickHelper.bindClick(holder.getView<View>(R.id.user_icon)) {
            viewClickListener?.onHeadClick(userInfo)
        }

        ClickHelper.bindClick(holder.itemView) {
            viewClickListener?.onItemClick(userInfo)
        }
    }

    // 绑定直播中状态
    private fun bindLiveStatus(holder: BaseViewHolder, user: UserVisitor?) {
        val userInfo = user?.userInfo
        // A null visitor or userInfo leaves the indicator as it was.
        if (userInfo != null) {
            // Invisible users get the hidden icon as the view's background; visible users get the
            // view hidden (3.x setGone: true hides).
            if (InvisibleManager.isInvisible(userInfo.uid, userInfo.userStatus)) {
                holder.setGone(R.id.svga_living, false)
                holder.getView<SVGAImageView>(R.id.svga_living).setBackgroundResource(R.drawable.icon_recent_visitor_hidden)
            } else {
                holder.setGone(R.id.svga_living, true)
            }
        }
    }


    /**
     * Uses aboutMe alone when it is not empty; otherwise joins marital status, at most two
     * interests, religion and occupation. Example: status 1, interests [A, B, C], religion
     * "profile_religion_jain", occupation O gives single、prefix+A+divider+B、jain、O, with each word
     * taken from its string resource.
     */
    private fun buildUserDesc(info: UserInfo?): String {
        // 婚姻状况，兴趣，信仰，职业，四个内容拼接，用、隔开
        val buffer = StringBuffer()
        info?.also { user ->
            if (!TextUtils.isEmpty(user.aboutMe)) {
                buffer.append(user.aboutMe)
            } else {
                // spliter is set once a part has been written, so "、" goes only between parts and
                // never before the first one.
                var spliter = false
                // Status 0 counts as unset; codes other than 1 to 3 are turned into empty text by
                // getMaritalStatusText.
                if (user.maritalStatus != 0) {
                    buffer.append(getMaritalStatusText(user.maritalStatus))
                    spliter = true
                }
                if (user.interests != null && user.interests.isNotEmpty()) {
                    if (spliter) {
                        buffer.append("、")
                    }
                    buffer.append(ResUtil.getString(R.string.im_interest_prefix))
                    val s = ResUtil.getString(R.string.im_interest_divide)
                    // At most the first two interests are shown, with im_interest_divide written
                    // only between them; a single interest gets no divider.
                    val count = Math.min(user.interests.size, 2)
                    var i = 0
                    while (i < count) {
                        buffer.append(user.interests[i].interestDesc)
                        if (i < count - 1) {
                            buffer.append(s)
                        }
                        i++
                    }
                    spliter = true
                }

                if (!TextUtils.isEmpty(user.religion)) {
                    if (spliter) {
                        buffer.append("、")
                    }
                    val religion = user.religion
                    // The raw server code is never shown; a code getReligionText does not know
                    // becomes empty text.
                    buffer.append(getReligionText(religion))
                    spliter = true
                }
                // Occupation is always the last part, so spliter does not need to be set after it.
                if (user.occupation != null) {
                    if (spliter) {
                        buffer.append("、")
                    }
                    buffer.append(user.occupation.occupationDesc)
                }
            }
        }
        // A null info returns the buffer with nothing appended.
        return buffer.toString()
    }

    /**
     * Maps marital status codes 1, 2 and 3 to the single, married and divorced strings.
     */
    fun getMaritalStatusText(i: Int): String {
        when (i) {
            1 -> return ResUtil.getString(R.string.im_marital_single)
            2 -> return ResUtil.getString(R.string.im_marital_married)
            3 -> return ResUtil.getString(R.string.im_marital_divorced)
        }

        return ""
    }

    /**
     * Maps server religion codes to localized strings; codes not listed here get an empty string.
     */
    fun getReligionText(serverCode: String): String {
        when (serverCode) {
            "profile_religion_buddhism" -> return ResUtil.getString(R.string.im_religion_buddhism)
            "profile_religion_christian" -> return ResUtil.getString(R.string.im_religion_christian)
            "profile_religion_hinduism" -> return ResUtil.getString(R.string.im_religion_hinduism)
            "profile_religion_sikhism" -> return ResUtil.getString(R.string.im_religion_sikhism)
            "profile_religion_irreligious" -> return ResUtil.getString(R.string.im_religion_irreligious)
            "profile_religion_jain" -> return ResUtil.getString(R.string.im_religion_jain)
            "profile_religion_others" -> return ResUtil.getString(R.string.im_religion_others)
            "profile_religion_islam" -> return ResUtil.getString(R.string.im_religion_islam)
        }

        return ""
    }

    //显示多个来访用户 头像
    private fun bindVisitorGroup(holder: BaseViewHolder, item: VisitorMoreItem?) {
        if (item == null) return
        val userOne = holder.getView<View>(R.id.user_one)
        val userTwo = holder.getView<View>(R.id.user_two)
        val userThree = holder.getView<View>(R.id.user_three)
        val tvUserMore = holder.getView<TextView>(R.id.tv_user_more)
        // The number of avatar slots shown follows the list size: 1 to 3 visitors fill that many
        // slots in order. A null list, an empty list or one with more than three entries hides all
        // three slots.
        when (item.data?.size) {
            1 -> {
                userOne.visibility = View.VISIBLE
                // When a visitor has no userInfo or avatar URL, an empty URL is passed along with
                // icon_avatar_default as the fallback image.
                GlideUtils.loadImage(userOne.findViewById<ImageView>(R.id.civ_avatar), item.data?.get(0)?.userInfo?.avatarUrl ?: "", R.drawable.icon_avatar_default, 9, 3)
                userTwo.visibility = View.GONE
                userThree.visibility = View.GONE
            }

            2 -> {
                userOne.visibility = View.VISIBLE
                GlideUtils.loadImage(userOne.findViewById<ImageView>(R.id.civ_avatar), item.data?.get(0)?.userInfo?.avatarUrl ?: "", R.drawable.icon_avatar_default, 9, 3)
                userTwo.visibility = View.VISIBLE
                GlideUtils.loadImage(userTwo.findViewById<ImageView>(R.id.civ_avatar), item.data?.get(1)?.userInfo?.avatarUrl ?: "", R.drawable.icon_avatar_default, 9, 3)
                userThree.visibility = View.GONE
            }

            3 -> {
                userOne.visibility = View.VISIBLE
                GlideUtils.loadImage(userOne.findViewById<ImageView>(R.id.civ_avatar), item.data?.get(0)?.userInfo?.avatarUrl ?: "", R.drawable.icon_avatar_default, 9, 3)
                userTwo.visibility = View.VISIBLE
                GlideUtils.loadImage(userTwo.findViewById<ImageView>(R.id.civ_avatar), item.data?.get(1)?.userInfo?.avatarUrl ?: "", R.drawable.icon_avatar_default, 9, 3)
                userThree.visibility = View.VISIBLE
                GlideUtils.loadImage(userThree.findViewById<ImageView>(R.id.civ_avatar), item.data?.get(2)?.userInfo?.avatarUrl ?: "", R.drawable.icon_avatar_default, 9, 3)
            }

            else -> {
                userOne.visibility = View.GONE
                userTwo.visibility = View.GONE
                userThree.visibility = View.GONE
            }
        }

        //显示数量
        if (item.showNum > 0) {
            // The font is loaded by file name through TypefaceUtils each time this row is bound.
            tvUserMore.setTypeface(TypefaceUtils.getTypeface("DINCond-Black.otf"))
            // Counts over 99 are capped in the text: 150 shows "99+", while 42 shows "42".
            tvUserMore.setText(if (item.showNum > 99) "99+" else item.showNum.toString())
            tvUserMore.visibility = View.VISIBLE
        } else {
            tvUserMore.visibility = View.GONE
        }

        holder.getView<TextView>(R.id.tv_tips).setText(AppContext.getContext().getString(R.string.im_recent_visitor_group_tips))
        // Only the ll_user_group area handles taps here, with a plain click listener instead of
        // ClickHelper.
        holder.getView<LinearLayout>(R.id.ll_user_group).setOnClickListener {
            viewClickListener?.onUserGroupClick()
        }
    }


    /**
     * onHeadClick fires for an avatar tap and onItemClick for a tap on the row, both with that
     * row's UserInfo; onUserGroupClick fires for the group row.
     */
    interface OnViewClickListener {
        fun onHeadClick(user: UserInfo)
        fun onItemClick(user: UserInfo)
        fun onUserGroupClick()
    }
}
