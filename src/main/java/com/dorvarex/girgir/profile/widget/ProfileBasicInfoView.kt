/*
 * Builds a row of profile tags from a GirgirUser.UserInfo and hands them to a TagsView inflated
 * from profile_item_basic_info_view. update is the single entry point: it walks the user fields in
 * a fixed order and calls one create or add helper per field. It skips fields that are zero, empty
 * or map to no label, so the on-screen tag order follows the order of those checks. Every tag uses
 * the same background drawable and text color. Only interest tags also pass an alternate
 * background and color for interests the viewer shares.
 */
package com.dorvarex.girgir.profile.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.widget.TagInfo
import com.dorvarex.girgir.commonresource.widget.TagsView
import com.dorvarex.girgir.framework.util.TimeUtils as DateUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.profile.api.IUserService
import com.jxenternet.honeylove.R
import tv.athena.auth.api.AuthModel
import tv.athena.core.axis.Axis
import java.util.ArrayList

class ProfileBasicInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        private val TAG = "ProfileBasicInfoView"
    }

    /**
     * Inflating into this view at construction is what lets update find tag_basic_info later.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.profile_item_basic_info_view, this)
    }

    /**
     * The ID and gender/age tags are always added first; the rest depend on the field values
     * checked below.
     */
    fun update(userInfo: GirgirUser.UserInfo) {
        val tags = ArrayList<TagInfo>()
        tags.add(createIdTag(userInfo))
        tags.add(createGenderAgeTag(userInfo))
        // The city tag is added only when gender is 1. An empty city falls back to the
        // common_who_know string instead of being dropped.
        if (userInfo.gender == 1) {
            var city = userInfo.city
            if (city.isEmpty()) {
                city = ResourceUtils.getString(R.string.common_who_know)
            }
            tags.add(createTag(city))
        }

        // A zero height or weight is treated as unset and adds no tag.
        if (userInfo.height != 0) {
            tags.add(createHeightTag(userInfo.height))
        }

        if (userInfo.weight != 0) {
            tags.add(createWeightTag(userInfo.weight))
        }

        // Non-zero codes are filtered again by the helper: an unknown code returns null and let
        // adds nothing, so emotionStatus 3 yields no tag.
        if (userInfo.emotionStatus != 0) {
            createEmotionTag(userInfo.emotionStatus)?.let {
                tags.add(it)
            }
        }

        // occupation may be null; the safe call then makes the string null, isNullOrEmpty is true
        // and no tag is added.
        if (!userInfo.occupation?.occupationDesc.isNullOrEmpty()) {
            tags.add(createOccupationTag(userInfo.occupation?.occupationDesc))
        }

        if (!userInfo.income.isNullOrEmpty()) {
            tags.add(createIncomeTag(userInfo.income))
        }

        // Any non-zero appointmentStatus adds a tag, since createAppointmentTag has no null case.
        if (userInfo.appointmentStatus != 0) {
            tags.add(createAppointmentTag(userInfo.appointmentStatus))
        }

        if (userInfo.residenceStatus != 0) {
            createResidenceTag(userInfo.residenceStatus)?.let {
                tags.add(it)
            }
        }

        if (userInfo.bmarriageCohabitation != 0) {
            createMarriageTag(userInfo.bmarriageCohabitation)?.let {
                tags.add(it)
            }
        }

        if (userInfo.buyhouseStatus != 0) {
            createHouseTag(userInfo.buyhouseStatus)?.let {
                tags.add(it)
            }
        }

        if (userInfo.buycarStatus != 0) {
            createCarTag(userInfo.buycarStatus)?.let {
                tags.add(it)
            }
        }

        // Personality tags come before interest tags, and a null array adds nothing.
        addPersonalityTags(tags, userInfo.personalities)
        addInterestTags(tags, userInfo.interests, userInfo.uid)

        findViewById<TagsView>(R.id.tag_basic_info).updateData("", tags, false)
    }

    /**
     * Plain tag with the shared style; in this class it is used only for the city.
     */
    private fun createTag(s: String): TagInfo {
        return TagInfo(
            s,
            -1,
            false,
            null,
            6.0f,
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg),
            textColorId = ResourceUtils.getColor(R.color.color_333333)
        )
    }

    /**
     * Marks an interest tag as shared when the current user has an interest with the same
     * interestId. For example, viewing another user with interests 3 and 7 while the current user
     * has 7 passes true for 7 and false for 3.
     */
    private fun addInterestTags(
        tags: ArrayList<TagInfo>,
        interests: Array<GirgirUser.Interest>?,
        uid: Long
    ) {
        // On the current user's own profile, no interest is marked as shared.
        val isSelf = uid == AuthModel.getUid()
        interests?.forEach {
            // The current user's info is fetched once per interest. If the service or its
            // interests are absent, the match list is empty and the tag is not marked.
            val userInfo = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
            // an interest shared with the current user is shown as a selectable tag
            val noneSelectInterestList = userInfo?.interests?.filter { i ->
                i.interestId == it.interestId
            } ?: listOf()
            val isNoneSelect = noneSelectInterestList.isNotEmpty()
            val desc = it.interestDesc
            tags.add(
                TagInfo(
                    desc,
                    -1,
                    if (isSelf) false else isNoneSelect,
                    null,
                    6.0f,
                    backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg),
                    textColorId = ResourceUtils.getColor(R.color.color_333333),
                    noneSelectBackgroundId = ResourceUtils.getDrawable(R.drawable.profile_album_info_add_tag_selector),
                    noneSelectTextColorId = ResourceUtils.getColor(R.color.color_ff365b)
                )
            )
        }
    }

    private fun addPersonalityTags(
        tags: ArrayList<TagInfo>,
        personalities: Array<GirgirUser.Personality>?
    ) {
        personalities?.forEach {
            val desc = it.personalityDesc
            tags.add(
                TagInfo(
                    desc,
                    -1,
                    false,
                    null,
                    6.0f,
                    backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg),
                    textColorId = ResourceUtils.getColor(R.color.color_333333)
                )
            )
        }
    }

    /**
     * Codes 1 to 4 map to fixed labels; any other value returns null, which update skips.
     */
    private fun createCarTag(buycarStatus: Int): TagInfo? {
        val desc = when (buycarStatus) {
            1 -> "已购车（豪华型）"
            2 -> "已购车（中档型）"
            3 -> "已购车（经济型）"
            4 -> "暂未购车"
            else -> {
                return null
            }
        }

        return TagInfo(
            desc,
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * Codes 1 to 3 map to fixed labels; any other value returns null.
     */
    private fun createHouseTag(buyhouseStatus: Int): TagInfo? {
        val desc = when (buyhouseStatus) {
            1 -> "已购房"
            2 -> "暂未购房"
            3 -> "计划购房"
            else -> {
                return null
            }
        }

        return TagInfo(
            desc,
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * Codes 1 and 2 pick a word that is then given a fixed prefix; any other code returns null
     * before the prefix step.
     */
    private fun createMarriageTag(bmarriageCohabitation: Int): TagInfo? {
        var desc = when (bmarriageCohabitation) {
            1 -> "接受"
            2 -> "不接受"
            else -> {
                return null
            }
        }

        desc = "婚前同居 $desc"

        return TagInfo(
            desc,
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * Codes 1 to 5 map to fixed labels; any other value returns null.
     */
    private fun createResidenceTag(residenceStatus: Int): TagInfo? {
        val desc = when (residenceStatus) {
            1 -> "住自己买的房"
            2 -> "租房自住"
            3 -> "与人合租"
            4 -> "住宿舍"
            5 -> "与父母同住"
            else -> {
                return null
            }
        }

        return TagInfo(
            desc,
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * 1 gives one answer word and any other value gives the other. update never passes 0.
     */
    private fun createAppointmentTag(appointmentStatus: Int): TagInfo {
        val desc = if (appointmentStatus == 1) "是" else "否"
        return TagInfo(
            "接受约会 $desc",
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * The income string is inserted as is after a fixed prefix. update only calls this when income
     * is non-empty, so the text "null" cannot appear.
     */
    private fun createIncomeTag(income: String?): TagInfo {
        return TagInfo(
            "年收入 $income",
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * update only calls this with a non-empty description, so the nullable parameter is never null
     * here.
     */
    private fun createOccupationTag(occupationDesc: String?): TagInfo {
        return TagInfo(
            "职业 $occupationDesc",
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * Only 1 and 2 produce a tag; the else branch returns null straight out of the when.
     */
    private fun createEmotionTag(emotionStatus: Int): TagInfo? {
        val desc = when (emotionStatus) {
            1 -> "单身"
            2 -> "恋爱中"
            else -> return null
        }

        return TagInfo(
            "情感状态 $desc",
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * The bounds are checked in order, so 45 or less, including negatives, gets the "or below"
     * suffix and 90 or more gets "or above". For example, 45 gives 45公斤及以下, 90 gives 90公斤及以上 and
     * 60 gives plain 60公斤.
     */
    private fun createWeightTag(weight: Int): TagInfo {
        val desc = when {
            weight <= 45 -> "${weight}公斤及以下"
            weight >= 90 -> "${weight}公斤及以上"
            else -> "${weight}公斤"
        }

        return TagInfo(
            "体重 $desc",
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * Height is printed as given with a cm suffix, so 170 gives 身高 170cm.
     */
    private fun createHeightTag(height: Int): TagInfo {
        return TagInfo(
            "身高 ${height}cm",
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * Any gender other than 1, including 0, gets the second label. The age number comes from
     * DateUtils.getAge on the birthday field.
     */
    private fun createGenderAgeTag(userInfo: GirgirUser.UserInfo): TagInfo {
        val genderStr = if (userInfo.gender == 1) "男" else "女"
        val age = "${DateUtils.getAge(userInfo.birthday)}岁"
        return TagInfo(
            "$genderStr $age",
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }

    /**
     * The uid is appended to a fixed prefix, so uid 1001 gives ID:1001.
     */
    private fun createIdTag(userInfo: GirgirUser.UserInfo): TagInfo {
        return TagInfo(
            "ID:" + userInfo.uid,
            -1,
            false,
            null,
            6.0f,
            textColorId = ResourceUtils.getColor(R.color.color_333333),
            backgroundResId = ResourceUtils.getDrawable(R.drawable.profile_dynamic_detail_tag_bg)
        )
    }
}
