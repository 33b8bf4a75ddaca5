/*
 * Shows a horizontal row of small coloured labels for a user. A TagUIModel built from the user
 * info carries the VIP level and the identified flag, and updateData turns the requested tag types
 * into labels, skipping any type the model does not qualify for. The second updateData overload
 * builds that request list from the enum and passes it to the first. label picks the text and
 * colour, and addTag draws each one as a rounded pill.
 */
package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.girgir.proto.nano.GirgirUser

/**
 * Row of a user's tags (VIP level, real-person identified, recommended), in the order asked for.
 */
class UserTagsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    enum class TagType { TYPE_VIP, TYPE_IDENTIFY, TYPE_RECOMMEND }

    /** What the tags are drawn from. */
    class TagUIModel(val vipLevel: Int, val identified: Boolean, val recommended: Boolean = false) {
        /**
         * create always leaves recommended false, and a null userInfo gives level 0 and not
         * identified.
         */
        companion object TagUIModelFactory {
            /** identification_status 1 means identified. */
            fun create(userInfo: GirgirUser.UserInfo?): TagUIModel = TagUIModel(
                userInfo?.vipLevelInfo?.vipLevel ?: 0,
                userInfo?.identificationStatus == 1
            )

            fun fromUserInfo(userInfo: GirgirUser.UserInfo?): TagUIModel = create(userInfo)
        }
    }

    init {
        orientation = HORIZONTAL
    }

    /** Shows the tags of [orderedTags] that [model] has, in that order; hidden when none. */
    fun updateData(model: TagUIModel, isMySelf: Boolean, orderedTags: List<TagType>) {
        removeAllViews()
        orderedTags.forEach { type -> label(model, type)?.let { addTag(it.first, it.second) } }
        // The row is hidden when no label qualified, so no empty gap remains; for example,
        // vipLevel 0, not identified and not recommended gives zero children and GONE.
        visibility = if (childCount > 0) View.VISIBLE else View.GONE
    }

    /** Shows every tag type but [excludedTags], in declaration order. */
    fun updateData(model: TagUIModel, isMySelf: Boolean, showVip: Boolean, showIdentify: Boolean, excludedTags: Set<TagType>) {
        // Filtering the enum values keeps declaration order VIP, IDENTIFY, RECOMMEND, and a type
        // in excludedTags never reaches the first overload.
        updateData(model, isMySelf, TagType.values().filter {
            it !in excludedTags && (it != TagType.TYPE_VIP || showVip || model.vipLevel > 0) &&
                (it != TagType.TYPE_IDENTIFY || showIdentify || model.identified)
        })
    }

    /**
     * Returns the label text and its background colour, or null when the model lacks that tag; a
     * VIP level of 3 reads "VIP3".
     */
    private fun label(model: TagUIModel, type: TagType): Pair<String, Int>? = when (type) {
        TagType.TYPE_VIP -> if (model.vipLevel > 0) "VIP${model.vipLevel}" to Color.parseColor("#FFB300") else null
        TagType.TYPE_IDENTIFY -> if (model.identified) "真人" to Color.parseColor("#2EBD59") else null
        TagType.TYPE_RECOMMEND -> if (model.recommended) "推荐" to Color.parseColor("#FF4E7A") else null
    }

    private fun addTag(text: String, color: Int) {
        val density = resources.displayMetrics.density
        val tag = TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            // Uses 6 dp side padding, 1 dp top and bottom padding and an 8 dp corner radius; at
            // density 3 that is 18 px and 3 px of padding, a 24 px radius, and a 4 dp (12 px) end
            // margin between labels.
            setPadding((6 * density).toInt(), (1 * density).toInt(), (6 * density).toInt(), (1 * density).toInt())
            background = GradientDrawable().apply { cornerRadius = 8 * density; setColor(color) }
        }
        addView(tag, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginEnd = (4 * density).toInt()
        })
    }
}
