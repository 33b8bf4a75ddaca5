/*
 * Supplies one banner page: createView builds a center-cropped ImageView and keeps it in a field,
 * and updateUI later loads the item's image URL into that kept view through GlideUtils.
 */
package com.dorvarex.girgir.im.ui.chat

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.banner.Holder
import com.girgir.proto.nano.GirgirLiveplay

/** A page of the chat's activity banner: the activity's picture. */
class BannerHolderView<T> : Holder<T> {
    /**
     * Set by createView, so each holder serves the one view it built.
     */
    private var imageView: ImageView? = null

    override fun createView(context: Context): View = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        imageView = this
    }

    /**
     * Data that is not a GameplayAndActivityDetail is ignored, and the view keeps whatever it
     * showed before.
     */
    override fun updateUI(context: Context, position: Int, data: T) {
        (data as? GirgirLiveplay.GameplayAndActivityDetail)?.let { GlideUtils.load(imageView, it.imageUrl) }
    }
}
