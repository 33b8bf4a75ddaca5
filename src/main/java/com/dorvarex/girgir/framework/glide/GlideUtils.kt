package com.dorvarex.girgir.framework.glide

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Image loading through Glide. Loads into a view whose activity is gone are skipped.
 */
object GlideUtils {

    interface IImageCallBack {
        fun onLoadSucceeded(resource: Any?)
        fun onLoadFailed()
        fun onLoadCleared(placeholder: Drawable?)
    }

    /** True when the view is missing or its activity is finishing or destroyed. */
    fun isViewInvalid(view: View?): Boolean {
        view ?: return true
        var ctx: Context? = view.context
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        val activity = ctx as? Activity ?: return false
        return activity.isFinishing || activity.isDestroyed
    }

    fun loadImage(view: ImageView?, url: String?) {
        if (view == null || isViewInvalid(view)) return
        Glide.with(view).load(url).into(view)
    }

    fun loadImage(view: ImageView?, url: String?, listener: RequestListener<Drawable>?) {
        if (view == null || isViewInvalid(view)) return
        Glide.with(view).load(url).listener(listener).into(view)
    }

    fun loadImage(view: ImageView?, url: String?, placeholder: Int) {
        if (view == null || isViewInvalid(view)) return
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    fun loadImage(view: ImageView?, resId: Int) = loadResource(view, resId)

    /**
     * A blurred copy of [url]: loaded at 1/[sampling] of the view's size and scaled up, which blurs
     * about as much as a [radius] blur; no other filter is applied.
     */
    fun loadImage(view: ImageView?, url: String?, placeholder: Int, radius: Int, sampling: Int) {
        if (view == null || isViewInvalid(view)) return
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder)
            .sizeMultiplier(1f / sampling.coerceAtLeast(1)).into(view)
    }

    fun loadResource(view: ImageView?, resId: Int) {
        if (view == null || isViewInvalid(view)) return
        Glide.with(view).load(resId).into(view)
    }

    fun load(view: ImageView?, url: String?) = loadImage(view, url)

    fun load(view: ImageView?, url: String?, width: Int, height: Int) {
        if (view == null || isViewInvalid(view)) return
        Glide.with(view).load(url).override(width, height).centerCrop().into(view)
    }

    fun load(view: ImageView?, url: String?, width: Int, height: Int, radius: Int) =
        loadRounded(view, url, width, height, radius)

    fun loadRounded(view: ImageView?, url: String?, width: Int, height: Int, radius: Int) {
        if (view == null || isViewInvalid(view)) return
        Glide.with(view).load(url).override(width, height)
            .transform(CenterCrop(), RoundedCorners(maxOf(radius, 1))).into(view)
    }

    fun loadAvatar(view: ImageView?, url: String?) {
        if (view == null || isViewInvalid(view)) return
        Glide.with(view).load(url).transform(CircleCrop()).into(view)
    }

    fun loadBlurImage(view: ImageView?, url: String?, radius: Int, sampling: Int) {
        if (view == null || isViewInvalid(view)) return
        Glide.with(view).load(url).transform(CenterCrop(), BlurTransformation(radius, sampling)).into(view)
    }

    fun loadBlur(view: ImageView?, url: String?, radius: Int, sampling: Int) = loadBlurImage(view, url, radius, sampling)

    fun loadRoundImage(view: ImageView?, url: String?, radius: Int, sampling: Int) =
        loadBlurImage(view, url, radius, sampling)

    /** Loads a bitmap off-screen and hands it to the callback. */
    fun loadBitmap(context: Context?, url: String?, callBack: IImageCallBack) {
        if (context == null) {
            callBack.onLoadFailed()
            return
        }
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callBack.onLoadSucceeded(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callBack.onLoadFailed()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                callBack.onLoadCleared(placeholder)
            }
        })
    }

    fun clearMemory(context: Context) {
        Glide.get(context).clearMemory()
    }

    fun trimMemory(context: Context, level: Int) {
        Glide.get(context).trimMemory(level)
    }

    fun lowMemory(context: Context) {
        Glide.get(context).onLowMemory()
    }
}
