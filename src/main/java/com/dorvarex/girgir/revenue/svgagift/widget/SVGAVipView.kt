/*
 * Plays a one-loop VIP entrance SVGA animation inside a container view, driven by the queue in
 * SVGAManager. installView creates the player, attaches it to the container and registers a
 * callback for VIP_ENTRANCE beans. Each popped bean goes to showAnimator, which blocks the queue
 * and hands the effect URL to SVGAParser. When parsing completes, AnimatorTask builds the
 * nickname, entrance-text and avatar layers and starts playback. When the loop finishes, the queue
 * is unblocked and the next bean is popped; the manager's onDestroy drops the player.
 */
package com.dorvarex.girgir.revenue.svgagift.widget

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dorvarex.girgir.framework.util.RtlUtil
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.api.gift.VipEntranceInfo
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.lang.ref.WeakReference
import java.net.URL

import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.FP

/**
 *
 * svga动画播放页面
 *
 */
abstract class SVGAVipView(val mManager: SVGAManager?) {

    /**
     * The single player view: null before installView and after the manager's onDestroy, and
     * AnimatorTask ignores results while it is null.
     */
    private var mSVGAView: SVGAImageView? = null

    companion object {
        const val TAG = "SVGAVipView"

        private const val KEY_ENTERTEXT = "Entertext"

        private const val KEY_NICKNAME = "username"

        private const val KEY_AVARTAR = "toux"

        /**
         * Longer nicknames are cut, so a 10-character name keeps its first 8 characters followed
         * by "...".
         */
        private const val MAX_NICKNAME_COUNT = 8

        /**
         * Holds the view through a weak reference, so a pending parse does not keep the view
         * reachable.
         */
        private class AnimatorTask(
            svgaGiftView: SVGAVipView,
            val entranceInfo: VipEntranceInfo
        ) :
            SVGAParser.ParseCompletion {
            private val weakBigGiftView: WeakReference<SVGAVipView?> = WeakReference(svgaGiftView)
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val bigGiftView: SVGAVipView = weakBigGiftView.get() ?: return
                // Skips the clip if another one is already playing or the player has been removed.
                if (bigGiftView.mSVGAView?.isAnimating() == true ||
                    bigGiftView.mSVGAView == null) {
                    return
                }
                val entity = bigGiftView.getVipEntity(entranceInfo)
                entity?.let { it ->
                    KLog.i(TAG, "play svga $videoItem")
                    val drawable = SVGADrawable(videoItem, it)
                    bigGiftView.mSVGAView?.setImageDrawable(drawable)
                    bigGiftView.mSVGAView?.startAnimation()
                }
            }

            /**
             * On a parse failure the manager may show the next entry, but nothing is popped from
             * here.
             */
            override fun onError() {
                val bigGiftView = weakBigGiftView.get() ?: return
                KLog.i(TAG, "parse svga error")
                bigGiftView.mManager?.setCanShowNext(true)
            }
        }
    }

    /**
     * Builds the player and registers with the manager for VIP_ENTRANCE beans, then lets the
     * subclass show its own entrance through showMyVipEntranceInfo.
     */
    fun installView(context: Context, viewResId: Int) {
        mSVGAView = SVGAImageView(context)
        mSVGAView?.loops = 1

        mSVGAView?.callback = object : SVGACallback {
            override fun onStep(frame: Int, percentage: Double) {
            }

            // After the single loop ends, the queue is unlocked and popped, and the next bean
            // comes back through onPopQueue.
            override fun onFinished() {
                KLog.i(TAG, "onFinished")
                mManager?.setCanShowNext(true)
                mManager?.popQueue()
            }

            override fun onPause() {
                KLog.i(TAG, "onPause")
            }

            override fun onRepeat() {
                KLog.i(TAG, "onRepeat")
            }
        }

        // removeAllViews leaves the player as the container's only child; if no container is
        // found, the player is not attached anywhere.
        getContainer(context, viewResId)?.apply {
            removeAllViews()
            addView(mSVGAView)
        }

        mManager?.registerCallback(object : SVGAManager.Callback {

            override fun getDataType(): SVGAType = SVGAType.VIP_ENTRANCE

            override fun onPopQueue(bean: SVGABean) {
                showAnimator(context, bean.data as VipEntranceInfo)
            }

            override fun onDestroy() {
                unInstallView()
            }
        })

        showMyVipEntranceInfo()
    }

    /**
     * Returns null when the id is not found or, for an Activity, when the found view is not a
     * ViewGroup.
     */
    private fun getContainer(context: Context, viewId: Int): ViewGroup? {
        if (context is Activity) {
            val container = context.findViewById<View>(viewId)
            if (container is ViewGroup) {
                return container
            }
        } else if (context is Fragment) {
            return context.view?.findViewById(viewId)
        }
        return null
    }

    private fun unInstallView() {
        stopAnimation()
        mSVGAView = null
    }

    protected abstract fun showMyVipEntranceInfo()

    /**
     * A null effect URL does nothing and leaves the manager's flag as it was. A URL that cannot be
     * parsed throws in URL(...), which is caught, and the queue is unlocked again.
     */
    private fun showAnimator(context: Context, entranceInfo: VipEntranceInfo) {
        val vap = entranceInfo.entranceEffectsUrl
        KLog.i(TAG, "showAnimator,svga:$vap")
        try {
            vap?.let {
                mManager?.setCanShowNext(false)
                SVGAParser(context).parse(URL(it), AnimatorTask(this, entranceInfo))
            }
        } catch (e: Exception) {
            KLog.e(TAG, "error", e)
            mManager?.setCanShowNext(true)
        }
    }

    /**
     * Fills the dynamic slots that the SVGA file names Entertext, username and toux with text
     * layouts and an image.
     */
    private fun getVipEntity(info: VipEntranceInfo): SVGADynamicEntity? {
        val entity = SVGADynamicEntity()
        val paintName = TextPaint()
        paintName.textSize = 18F
        paintName.textAlign = Paint.Align.LEFT
        paintName.typeface = Typeface.DEFAULT_BOLD
        paintName.color = Color.parseColor("#FFFFFF")

        val paintEntrance = TextPaint()
        paintEntrance.textSize = 16F
        paintEntrance.textAlign = Paint.Align.LEFT
        paintEntrance.typeface = Typeface.DEFAULT_BOLD
        // A colour string that cannot be parsed falls back to #FEC4B2.
        try {
            paintEntrance.color = Color.parseColor(info.entranceEffectTextColor)
        } catch (e: Exception) {
            paintEntrance.color = Color.parseColor("#FEC4B2")
        }

        var nickName = info.userName
        if (nickName.length > MAX_NICKNAME_COUNT) {
            nickName = nickName.substring(0, MAX_NICKNAME_COUNT) + "..."
        }

        val textNickname = StaticLayout(
            nickName,
            0,
            nickName.length,
            paintName,
            0,
            Layout.Alignment.ALIGN_NORMAL,
            1.0f,
            0.0f,
            false
        )
        entity.setDynamicText(textNickname, KEY_NICKNAME)

        val entranceText = info.entranceText
        // In RTL locales the entrance text is aligned to the opposite edge, while the nickname
        // keeps normal alignment.
        val textAlignment =
            if (RtlUtil.isRtl()) Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_NORMAL

        val entranceStaticLayout = StaticLayout(
            entranceText,
            0,
            entranceText.length,
            paintEntrance,
            0,
            textAlignment,
            1.0f,
            0.0f,
            false
        )

        entity.setDynamicText(entranceStaticLayout, KEY_ENTERTEXT)

        // The default avatar bitmap is decoded on every call, even when a URL avatar is used
        // instead.
        val bitmap =
            BitmapFactory.decodeResource(AppContext.get().resources, R.drawable.default_avatar_bg)

        // An empty avatar uses the bundled bitmap; otherwise the string is given to
        // setDynamicImage for the library to load as an image URL.
        if (FP.isEmpty(info.avatar)) {
            entity.setDynamicImage(bitmap, KEY_AVARTAR)
        } else {
            entity.setDynamicImage(info.avatar, KEY_AVARTAR)
        }
        return entity
    }

    private fun stopAnimation() {
        // Passing true also clears the current frame from the view.
        mSVGAView?.stopAnimation(true)
    }
}
