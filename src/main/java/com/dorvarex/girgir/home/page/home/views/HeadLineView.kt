/*
 * Shows a rotating headline banner. setupData copies entries into an access-ordered map, shows the
 * first entry and starts the ViewFlipper once there are at least two. Each start of the flipper's
 * in animation fills the avatar, text and room tag from the entry read longest ago, so the entries
 * take turns. Taps on the banner or its jump text report the stored room sid, the question icon
 * reports on its own through a widened touch area, and detaching stops the flipping and drops the
 * listener.
 */
package com.dorvarex.girgir.home.page.home.views

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.constraintlayout.widget.ConstraintLayout

import com.girgir.proto.nano.RoomPlayCenter.HeadLineShowData
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.DensityUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.jxenternet.honeylove.R

import tv.athena.klog.api.KLog

class HeadLineView(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs), Animation.AnimationListener {

    companion object {
        private const val TAG = "HeadLineView"

        interface OnJoinRoomClickListener {
            fun onClick(bindSid: Long)
            fun onQuestionClick()
        }
    }

    private var mRootView: View = LayoutInflater.from(context).inflate(2131427512, this, true)
    /**
     * Access order (third argument true) makes every get move its key to the end, so the first key
     * is the one read or inserted longest ago. With keys 1,2,3, setupData reads 1, which leaves
     * 2,3,1, and the next in animation reads 2, which leaves 3,1,2.
     */
    private val mDataMap = LinkedHashMap<Int, HeadLineShowData>(16, 0.75f, true)
    private var mAvatarRadius = DensityUtils.dp2px(14)

    private var mJoinRoomClickListener: OnJoinRoomClickListener? = null

    init {
        setupViews()
        // A tap anywhere on the banner is routed to the jump text's click, so it takes the same
        // sid path.
        setOnClickListener {
            findViewById<TextView>(R.id.head_line_jump_room).performClick()
        }
    }

    private fun setupViews() {
        mRootView.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        mRootView.setBackgroundResource(R.drawable.ic_head_line_wings)

        findViewById<TextView>(R.id.head_line_jump_room).setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            ResourceUtils.getDrawable(R.drawable.ic_join_room_arrow), null
        )

        // The question icon's hit rect is widened by this view's left, top, right and bottom as
        // they stand once the view has been laid out.
        post {
            Rect().let {
                findViewById<ImageView>(R.id.head_line_question).getHitRect(it)
                it.left -= left
                it.top -= top
                it.right += right
                it.bottom += bottom

                (findViewById<ImageView>(R.id.head_line_question).parent as View).touchDelegate =
                    TouchDelegate(it, findViewById<ImageView>(R.id.head_line_question))
            }
        }

        findViewById<ImageView>(R.id.head_line_question).setOnClickListener { mJoinRoomClickListener?.onQuestionClick() }

        findViewById<TextView>(R.id.head_line_jump_room).setOnClickListener {
            (findViewById<TextView>(R.id.head_line_jump_room).tag as Long?)?.let { sid ->
                mJoinRoomClickListener?.onClick(sid)
            }
        }

        // Once attemptStartItemFlipping starts the flipper, it advances every 4000 ms.
        findViewById<ViewFlipper>(R.id.head_content_scroller).flipInterval = 4000
        findViewById<ViewFlipper>(R.id.head_content_scroller).inAnimation = AnimationUtils.loadAnimation(
            mRootView.context,
            R.anim.horizontal_in
        )
        findViewById<ViewFlipper>(R.id.head_content_scroller).inAnimation.setAnimationListener(this)
        findViewById<ViewFlipper>(R.id.head_content_scroller).outAnimation = AnimationUtils.loadAnimation(
            mRootView.context,
            R.anim.horizontal_out
        )
        findViewById<ViewFlipper>(R.id.head_content_scroller).outAnimation.setAnimationListener(this)
    }

    fun setOnJoinRoomClickListener(l: OnJoinRoomClickListener) {
        mJoinRoomClickListener = l
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDestroy()
    }

    fun setupData(headLineDataMap: LinkedHashMap<Int, HeadLineShowData>) {
        if (headLineDataMap.isNotEmpty()) {
            mDataMap.clear()
            mDataMap.putAll(headLineDataMap)
            // Reading the first key also moves it to the end of the access order, so the rotation
            // goes on from the second entry.
            setupHeadLineItem(mDataMap[mDataMap.keys.iterator().next()], true)
            attemptStartItemFlipping()
        }
    }

    private fun setupHeadLineItem(data: HeadLineShowData?, isFirstShow: Boolean) {
        if (data == null) {
            KLog.i(TAG, "setupHeadLineItem received null item, ignored.")
            return
        }
        // While the flipper is running, a new setupData does not overwrite the shown item, and the
        // new entries appear as later in animations start. The map read that led here has still
        // reordered the map.
        if (findViewById<ViewFlipper>(R.id.head_content_scroller).isFlipping && isFirstShow) {
            KLog.i(TAG, "content is flipping, not setup item.")
            return
        }

        // The avatar is loaded at the image's layout width for both sides, with the avatar radius
        // passed along.
        val width = findViewById<ImageView>(R.id.head_line_avatar).layoutParams.width
        GlideUtils.load(
            findViewById<ImageView>(R.id.head_line_avatar),
            data.userAvatarUrl,
            width,
            width, mAvatarRadius
        )
        // Empty content leaves the previous text in place.
        if (!TextUtils.isEmpty(data.content)) {
            findViewById<TextView>(R.id.head_line_content).text = data.content
        }
        findViewById<TextView>(R.id.head_line_jump_room).tag = data.sid
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
    }

    /**
     * Both the in and out animations report here; only the in animation's start reads the least
     * recently shown entry.
     */
    override fun onAnimationStart(animation: Animation?) {
        if (animation !== findViewById<ViewFlipper>(R.id.head_content_scroller).inAnimation) return
        //  保证列表轮转
        setupHeadLineItem(mDataMap[mDataMap.keys.iterator().next()], false)
    }

    fun attemptStopItemFlipping() {
        KLog.i(TAG, "attemptStopItemFlipping")
        if (findViewById<ViewFlipper>(R.id.head_content_scroller).isFlipping) {
            findViewById<ViewFlipper>(R.id.head_content_scroller).stopFlipping()
        }
    }

    fun attemptStartItemFlipping() {
            KLog.i(TAG, "attemptStartItemFlipping")
            // With zero or one entry there is nothing to rotate, so the flipper stays still.
            if (mDataMap.size <= 1) {
                KLog.i(TAG, "attempt flip not size = ${mDataMap.size}")
                return
            }
            if (!findViewById<ViewFlipper>(R.id.head_content_scroller).isFlipping) {
                findViewById<ViewFlipper>(R.id.head_content_scroller).startFlipping()
            }
    }

    /**
     * Called from onDetachedFromWindow: it clears the out animation's listener, stops the flipping
     * and drops the click listener.
     */
    fun onDestroy() {
        findViewById<ViewFlipper>(R.id.head_content_scroller)?.outAnimation?.setAnimationListener(null)
        findViewById<ViewFlipper>(R.id.head_content_scroller)?.clearAnimation()
        findViewById<ViewFlipper>(R.id.head_content_scroller)?.stopFlipping()
        mJoinRoomClickListener = null
    }

}
