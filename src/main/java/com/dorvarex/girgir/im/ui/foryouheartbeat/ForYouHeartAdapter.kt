/*
 * Fills each row of a list of users who liked the current user, treating every item as a
 * FindYouRelation.UserLiker. convertLiker reads the liker's UserInfo and sets the like time,
 * avatar and frame, name colour, age badge, location, tags, a text description and an
 * online-status indicator, then wires the avatar and the whole row to clickListener.
 * buildDescription builds the text from profile fields through getMaritalStatusText and
 * getReligionText. For status 2, playLivingAnimation parses an SVGA file on a background executor
 * and posts the result back to the row's view.
 */
package com.dorvarex.girgir.im.ui.foryouheartbeat

import android.text.TextUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.widget.UserTagsView
import com.dorvarex.girgir.framework.util.TimeUtils as DateUtils
import com.dorvarex.girgir.framework.util.DensityUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.util.TimeUtils
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.ClickHelper as ClickUtils
import com.jxenternet.honeylove.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import tv.athena.auth.api.AuthHelper
import tv.athena.util.AppContext

class ForYouHeartAdapter : BaseQuickAdapter<Any, BaseViewHolder>(2131427584) {

    /**
     * Both callbacks receive the UserInfo captured when the row was bound, not a fresh lookup.
     */
    interface OnViewClickListener {
        fun onHeadClick(userInfo: GirgirUser.UserInfo)
        fun onItemClick(userInfo: GirgirUser.UserInfo)
    }

    /**
     * When null, clicks do nothing; it is read at click time, so a listener set after binding
     * still applies to rows already on screen.
     */
    var clickListener: OnViewClickListener? = null

    override fun convert(helper: BaseViewHolder, item: Any) {
        // Items are cast to a nullable UserLiker, so a non-null item of any other type throws
        // ClassCastException here.
        convertLiker(helper, item as FindYouRelation.UserLiker?)
    }

    protected fun convertLiker(helper: BaseViewHolder, like: FindYouRelation.UserLiker?) {
        // Without a liker or its user info, the method returns before touching any view of the
        // row.
        if (like == null || like.userInfo == null) {
            return
        }

        helper.setText(R.id.tv_time, TimeUtils.formatTime(like.likeTime))

        val userInfo = like.userInfo

        helper.getView<AvatarView>(R.id.user_icon)?.let {
            val avatar = userInfo.avatarUrl
            // Uses only the first frame's URL, or an empty string when the user has no frames.
            val avatarFrame = if (!userInfo.avatarFrames.isNullOrEmpty()) userInfo.avatarFrames?.get(0)?.frameUrl else ""
            it.updateAvatarAndFrameUrl(avatar, avatarFrame)
        }
        helper.setText(R.id.user_name, userInfo.nickName)
        // The colour depends only on whether vipLevelInfo is present, not on its level.
        helper.getView<TextView>(R.id.user_name).setTextColor(
            if (userInfo.vipLevelInfo != null) {
                ContextCompat.getColor(AppContext.getContext(), 2131034760)
            } else {
                ContextCompat.getColor(AppContext.getContext(), 2131034688)
            })

        val tvAge = helper.getView<TextView>(R.id.user_gender_age_tv)
        tvAge.text = DateUtils.getAge(userInfo.birthday).toString()
        // Only genders 0 and 1 set a background and start drawable; any other value leaves
        // whatever the view already had.
        if (userInfo.gender == 0) {
            tvAge.setBackgroundResource(2131165569)
            tvAge.setCompoundDrawablesRelativeWithIntrinsicBounds(2131165981, 0, 0, 0)
        } else if (userInfo.gender == 1) {
            tvAge.setBackgroundResource(2131165570)
            tvAge.setCompoundDrawablesRelativeWithIntrinsicBounds(2131166013, 0, 0, 0)
        }

        // An empty or null city falls back to a fixed string resource.
        if (!TextUtils.isEmpty(userInfo.city)) {
            helper.setText(R.id.user_location, userInfo.city)
        } else {
            helper.setText(R.id.user_location, 2131689815)
        }

        // The second argument is true only when the liker's uid equals AuthHelper.getUid().
        helper.getView<UserTagsView>(R.id.recent_visitor_profile_user_tags).updateData(
            UserTagsView.TagUIModel.create(like.userInfo),
            like.userInfo?.uid == AuthHelper.getUid(),
            listOf(UserTagsView.TagType.TYPE_VIP)
        )

        helper.setText(R.id.user_desc, buildDescription(userInfo))

        // In this library's BaseViewHolder, setGone with false makes the view visible. Status 0
        // shows a static drawable 12dp wide, status 2 a 15dp animation, and any other status hides
        // it.
        when (userInfo.userStatus) {
            0 -> {
                helper.setGone(R.id.svga_living, false)
                // The third argument becomes the right margin in setLayoutSize.
                setLayoutSize(helper.getView<SVGAImageView>(R.id.svga_living), 12, 18)
                // Stops any animation still playing on this reused view before the static
                // background is shown.
                helper.getView<SVGAImageView>(R.id.svga_living).stopAnimation(true)
                helper.getView<SVGAImageView>(R.id.svga_living).setBackgroundResource(2131166399)
            }
            2 -> {
                helper.setGone(R.id.svga_living, false)
                setLayoutSize(helper.getView<SVGAImageView>(R.id.svga_living), 15, 15)
                // Clears the status-0 background so it does not show behind the animation.
                helper.getView<SVGAImageView>(R.id.svga_living).setBackgroundResource(0)
                playLivingAnimation(helper.getView<SVGAImageView>(R.id.svga_living))
            }
            else -> {
                helper.setGone(R.id.svga_living, true)
            }
        }

        // Listeners are set again on each bind, so they capture this row's userInfo.
        ClickUtils.setOnClickListener(helper.getView(R.id.user_icon)) {
            clickListener?.onHeadClick(userInfo)
        }

        ClickUtils.setOnClickListener(helper.itemView) {
            clickListener?.onItemClick(userInfo)
        }
    }

    // Uses the about-me text, or else joins marital status, interests, religion and occupation.
    private fun buildDescription(userInfo: GirgirUser.UserInfo?): String {
        // When aboutMe is empty, the parts are joined with "、" in a fixed order. For example,
        // marital status 1, interests [a, b, c] and occupation x give the status text, "、", the
        // interest label, then a, the divider and b, then "、" and x.
        val description = StringBuffer()

        if (userInfo == null) {
            return "Hi，很高兴认识你~"
        }

        // A non-empty aboutMe is returned on its own, and all other fields are ignored.
        if (!TextUtils.isEmpty(userInfo.aboutMe)) {
            description.append(userInfo.aboutMe)
            return description.toString()
        }

        // Tells each later part whether a "、" separator must come before it.
        var hasInfo = false
        if (userInfo.maritalStatus != 0) {
            val maritalText = getMaritalStatusText(userInfo.maritalStatus)
            description.append(maritalText)
            hasInfo = true
        }
        if (userInfo.interests != null && userInfo.interests.isNotEmpty()) {
            if (hasInfo) {
                description.append("、")
            }
            description.append(ResourceUtils.getString(2131689812))
            val divide = ResourceUtils.getString(2131689811)
            // At most two interests are shown, with the divider only between them and not after
            // the last one.
            val count = Math.min(userInfo.interests.size, 2)
            for (idx in 0 until count) {
                description.append(userInfo.interests[idx].interestDesc)
                if (idx < count - 1) {
                    description.append(divide)
                }
            }
            hasInfo = true
        }
        if (!TextUtils.isEmpty(userInfo.religion)) {
            if (hasInfo) {
                description.append("、")
            }
            val religionText = getReligionText(userInfo.religion)
            description.append(religionText)
            hasInfo = true
        }
        if (userInfo.occupation != null) {
            if (hasInfo) {
                description.append("、")
            }
            description.append(userInfo.occupation.occupationDesc)
        }

        // If nothing was appended, the same greeting as for a null user is returned.
        return if (description.isEmpty()) "Hi，很高兴认识你~" else description.toString()
    }

    /**
     * Only codes 1 to 3 map to text; 0 and any other code give an empty string.
     */
    fun getMaritalStatusText(status: Int): String {
        return when (status) {
            1 -> ResourceUtils.getString(2131690855)
            2 -> ResourceUtils.getString(2131690853)
            3 -> ResourceUtils.getString(2131690856)
            else -> ""
        }
    }

    /**
     * Codes must match exactly, and any unknown code gives an empty string.
     */
    fun getReligionText(serverCode: String): String {
        return when (serverCode) {
            "profile_religion_buddhism" -> ResourceUtils.getString(2131690892)
            "profile_religion_christian" -> ResourceUtils.getString(2131690893)
            "profile_religion_hinduism" -> ResourceUtils.getString(2131690894)
            "profile_religion_sikhism" -> ResourceUtils.getString(2131690899)
            "profile_religion_irreligious" -> ResourceUtils.getString(2131690895)
            "profile_religion_jain" -> ResourceUtils.getString(2131690897)
            "profile_religion_others" -> ResourceUtils.getString(2131690898)
            "profile_religion_islam" -> ResourceUtils.getString(2131690896)
            else -> ""
        }
    }

    /**
     * Sizes are given in dp and converted to pixels. The cast requires the view's parent to be a
     * ConstraintLayout, and assigning layoutParams back makes the view apply the change.
     */
    private fun setLayoutSize(view: SVGAImageView, width: Int, leftMargin: Int) {
        val layoutParams =
            view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = DensityUtils.dpToPx(width)
        layoutParams.rightMargin = DensityUtils.dpToPx(leftMargin)
        view.layoutParams = layoutParams
    }

    private fun playLivingAnimation(view: SVGAImageView) {
        // A new parser is created on every bind with status 2.
        val parser = SVGAParser(view.context)
        // Parsing runs off the main thread so binding does not block while the asset file is read.
        tv.athena.util.taskexecutor.TaskExecutor.execute {
            parser.parse("user_living.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // The result is applied on the view's UI thread, and only if the view is still
                    // attached when the posted block runs.
                    view.post {
                        if (view.isAttachedToWindow) {
                            view.setVideoItem(videoItem)
                            view.startAnimation()
                        }
                    }
                }

                // Parse errors are ignored, and the view keeps the empty background set before the
                // parse.
                override fun onError() {}
            })
        }
    }
}
