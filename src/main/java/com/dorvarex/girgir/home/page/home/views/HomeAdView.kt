package com.dorvarex.girgir.home.page.home.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dorvarex.girgir.framework.glide.GlideUtils

/** A toolbar ad slot of the home tab: shows the ad's picture. */
class HomeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    fun setSrc(url: String?) {
        GlideUtils.loadImage(this, url)
    }
}
