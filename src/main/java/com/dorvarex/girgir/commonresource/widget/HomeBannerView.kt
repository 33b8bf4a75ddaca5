package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ViewFlipper
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.schemalaunch.IUriService
import com.girgir.proto.nano.GirgirUser
import tv.athena.core.axis.Axis

/**
 * Banner of ad entrances, as the home tab shows them (picture, and the uri a tap hands to IUriService):
 * one picture at a time, turning every [initBanner]'s seconds when there are several.
 */
class HomeBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {

    fun initBanner(list: List<GirgirUser.EntranceInfo>, seconds: Int) {
        stopFlipping()
        removeAllViews()
        list.forEach { entrance ->
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                GlideUtils.loadImage(this, entrance.iconUrl)
                setOnClickListener { Axis.getService(IUriService::class.java)?.handlerUri(entrance.skipUrl) }
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        if (list.size > 1) {
            flipInterval = seconds * 1000
            startFlipping()
        }
    }
}
