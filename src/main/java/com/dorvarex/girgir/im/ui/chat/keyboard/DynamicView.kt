/*
 * updateView resets the row to empty and hidden on every call. Only for a chat opened from a
 * dynamic with a nonzero uid does it request the peer's info from the user service. show then
 * builds one 48dp square, centre-cropped image per photo URL and reveals the row only if at least
 * one was added. A failed lookup leaves the row hidden.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.profile.api.IUserService
import com.girgir.proto.nano.GirgirUser
import tv.athena.core.axis.Axis

/**
 * Above the keyboard of a chat opened from a dynamic: the peer's latest photos (up to three); a tap
 * opens the peer's profile. Hidden for chats opened elsewhere or when the peer has none.
 */
class DynamicView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        visibility = GONE
    }

    fun updateView(uid: Long, fromDynamic: Boolean) {
        // Clearing first means a call with fromDynamic false, or uid 0, also hides photos left
        // from an earlier peer.
        removeAllViews()
        visibility = GONE
        if (!fromDynamic || uid == 0L) return
        Axis.getService(IUserService::class.java)?.getUserInfoWithCache(uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(result: GirgirUser.UserInfo) = show(result)
            override fun onDataNotAvailable(errorCode: Int, desc: String) {}
        })
    }

    private fun show(user: GirgirUser.UserInfo) {
        val urls = user.instagram?.urls.orEmpty().take(3)
        // Two lookups can both answer; clearing here keeps the row to one peer's photos instead of
        // appending a second set.
        removeAllViews()
        urls.forEach { url ->
            val size = ScreenHelper.dpToPx(48)
            addView(ImageView(context).apply {
                layoutParams = LayoutParams(size, size).apply { marginEnd = ScreenHelper.dpToPx(6) }
                scaleType = ImageView.ScaleType.CENTER_CROP
                GlideUtils.loadImage(this, url)
            })
        }
        // The listener is on the whole row, so a tap anywhere in it opens the profile with the
        // "im" source.
        setOnClickListener { Axis.getService(IUserService::class.java)?.toProfileByUserInfo(user, "im") }
        visibility = if (urls.isEmpty()) GONE else VISIBLE
    }
}
