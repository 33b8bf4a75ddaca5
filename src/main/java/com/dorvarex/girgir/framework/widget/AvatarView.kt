package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.image.CircleImageView

/**
 * A round avatar with an optional frame image drawn over it, and a "reviewing" label shown while
 * a new avatar is not yet approved.
 */
class AvatarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val avatar = CircleImageView(context)
    private val frame = ImageView(context)
    private val checkingLabel = TextView(context).apply {
        text = "审核中"
        textSize = 10f
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0x99000000.toInt())
        gravity = Gravity.CENTER
        visibility = GONE
    }

    init {
        val inset = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(avatar, inset)
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(checkingLabel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun updateAvatarUrl(url: String?) {
        GlideUtils.loadAvatar(avatar, url)
    }

    /** Avatar plus frame; an empty frame URL removes the frame. */
    fun updateAvatarAndFrameUrl(url: String?, frameUrl: String?) {
        updateAvatarUrl(url)
        if (frameUrl.isNullOrEmpty()) {
            frame.setImageDrawable(null)
            frame.visibility = GONE
        } else {
            frame.visibility = VISIBLE
            GlideUtils.loadImage(frame, frameUrl)
        }
    }

    /** Shows the reviewing label unless the avatar has passed review. */
    fun updateHeaderCheckState(passed: Boolean) {
        checkingLabel.visibility = if (passed) GONE else VISIBLE
    }
}
