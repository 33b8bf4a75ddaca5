/*
 * A floating panel that shows a gift's description, a type label and an icon, but only for gift
 * types listed in RevenueConfigServiceImpl.advancedGiftType. updateData checks
 * need2ShowDescriptionFloatView first. It then prefers the SVGA animation named in the gift's
 * desc, falls back to the static icon through Glide, or else clears the icon. Any running
 * animation is stopped before a new icon is set and when the view leaves the window.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.framework.util.SvgaLoader
import com.dorvarex.girgir.revenue.gift.RevenueConfigServiceImpl
import com.jxenternet.honeylove.R
import com.opensource.svgaplayer.SVGAImageView
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo

import tv.athena.klog.api.KLog

class GiftDescriptionFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    val TAG = "GiftDescriptionFloatView"
    /**
     * With attachToRoot true, inflate returns this view itself, so lookups through attachView
     * search this layout's children.
     */
    private val attachView = LayoutInflater.from(context).inflate(2131428110, this, true)
    init {
        // The 8dp horizontal and 5dp vertical padding is set after the superclass constructor, so
        // it replaces any padding given in attrs.
        setPadding(ScreenHelper.dpToPx(8), ScreenHelper.dpToPx(5), ScreenHelper.dpToPx(8), ScreenHelper.dpToPx(5))
        background = ResUtil.getDrawable(2131165443)
    }
    fun updateData(giftInfo : GiftInfo?){
        KLog.i(
            TAG,
            "updataData: id = ${giftInfo?.propsId} type = ${giftInfo?.type}"
        )
        if (!need2ShowDescriptionFloatView(giftInfo)){
            KLog.i(TAG, "no allowed gift type ${giftInfo?.type} to show GiftDescriptionFloatView.")
            // INVISIBLE keeps the panel's space in the layout and leaves the previous gift's
            // content in place but hidden.
            visibility = View.INVISIBLE
            return
        }
        giftInfo?.let {
            // A key missing from desc yields an empty string, and that empty string selects the
            // fallback branches below.
            val staticIcon = it.desc.optString("staticIcon", "")
            val svga = it.desc.optString("svga", "")
            visibility = View.VISIBLE
            if (!TextUtils.isEmpty(svga)) {
                // Stops any earlier gift's animation before a new one loads into the same view.
                attachView.findViewById<SVGAImageView>(R.id.gift_desc_gift_icon).stopAnimation()
                SvgaLoader.load(
                    attachView.findViewById(R.id.gift_desc_gift_icon),
                    svga,
                    callback = callback@{ thisTime ->
                        if (attachView.context is Activity) {
                            // The callback can run after loading ends, when the activity may be
                            // finishing or destroyed; in that case nothing is drawn.
                            val activity = attachView.context as Activity
                            if (activity.isFinishing || activity.isDestroyed) {
                                KLog.i(TAG, "attempt to play svga on invalid activity")
                                return@callback
                            }
                        }
                        // -1 from the loader falls back to the static icon
                        if (thisTime == -1) {
                            GlideUtils.loadImage(
                                attachView.findViewById<SVGAImageView>(R.id.gift_desc_gift_icon),
                                staticIcon
                            )
                        }
                    },
                    needAutoPlay = true
                )
            } else if (!TextUtils.isEmpty(staticIcon)) {
                attachView.findViewById<SVGAImageView>(R.id.gift_desc_gift_icon).stopAnimation()
                GlideUtils.loadImage(attachView.findViewById<SVGAImageView>(R.id.gift_desc_gift_icon), staticIcon)
            } else {
                attachView.findViewById<SVGAImageView>(R.id.gift_desc_gift_icon).stopAnimation()
                attachView.findViewById<SVGAImageView>(R.id.gift_desc_gift_icon).setImageDrawable(null)
            }
            // The description and type label are set in every visible case, even when no icon is
            // shown.
            attachView.findViewById<TextView>(R.id.gift_desc_text).text = it.description
            attachView.findViewById<TextView>(R.id.gift_desc_gift_type).text = getGiftTypeText(it.type)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animation so it does not keep running while the view is off-screen.
        attachView.findViewById<SVGAImageView>(R.id.gift_desc_gift_icon).stopAnimation()
    }

    fun need2ShowDescriptionFloatView(giftInfo : GiftInfo?) : Boolean{
        if (giftInfo == null) return false
        // Returns false for null; otherwise the result depends only on whether the gift type is in
        // the configured set.
        return RevenueConfigServiceImpl.advancedGiftType.contains(giftInfo.type)
    }

    fun getGiftTypeText(type : Int) : String{
        // Only types 26, 27 and 28 have a label. Any other type, even one allowed by
        // need2ShowDescriptionFloatView, gets an empty string.
        return when(type){
            26 -> "告白礼物"
            27 -> "高级告白礼物"
            28 -> "守护礼物"
           else -> ""
        }
    }
}
