// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a FrameLayout that hosts its content child and a
// header/footer part. Pulling down past the trigger distance while the content is at its top starts a refresh, pulling
// up at its bottom starts a load-more; the listeners are called then, and finish* ends the state.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshInternal
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Follows a vertical drag from onInterceptTouchEvent into onTouchEvent and moves only the content,
 * by half the drag. Releasing past the trigger distance starts a refresh or a load-more, and the
 * matching finish call resets the state. SmartRefreshLayout moves the header or footer with the
 * drag and calls their onMoving and onReleased. This stub keeps them hidden until the refresh or
 * load starts and never calls either method.
 */
open class SmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), RefreshLayout, RefreshKernel {

    companion object {
        private var defaultHeaderCreator: DefaultRefreshHeaderCreator? = null
        private var defaultFooterCreator: DefaultRefreshFooterCreator? = null

        @JvmStatic
        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) {
            defaultHeaderCreator = creator
        }

        @JvmStatic
        fun setDefaultRefreshFooterCreator(creator: DefaultRefreshFooterCreator) {
            defaultFooterCreator = creator
        }
    }

    private val triggerDistance = (60 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var header: RefreshHeader? = null
    private var footer: RefreshFooter? = null
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null

    private var enableRefresh = true
    private var enableLoadMore = true
    private var enableLoadMoreWhenContentNotFull = true
    private var noMoreData = false
    var state = RefreshState.None
        private set

    private var downY = 0f
    private var dragging = RefreshState.None

    private val content: View?
        get() = (0 until childCount).map { getChildAt(it) }
            .firstOrNull { it !== header?.getView() && it !== footer?.getView() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (header == null) defaultHeaderCreator?.let { setRefreshHeader(it.createRefreshHeader(context, this)) }
        if (footer == null) defaultFooterCreator?.let { setRefreshFooter(it.createRefreshFooter(context, this)) }
    }

    override fun getLayout(): ViewGroup = this

    override fun getRefreshLayout(): RefreshLayout = this

    private fun install(part: RefreshInternal, old: RefreshInternal?, gravity: Int) {
        old?.let { removeView(it.getView()) }
        val view = part.getView()
        (view.parent as? ViewGroup)?.removeView(view)
        view.visibility = View.GONE
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity))
        part.onInitialized(this, triggerDistance, triggerDistance * 2)
    }

    override fun setRefreshHeader(header: RefreshHeader): RefreshLayout {
        install(header, this.header, Gravity.TOP)
        this.header = header
        return this
    }

    override fun setRefreshFooter(footer: RefreshFooter): RefreshLayout {
        install(footer, this.footer, Gravity.BOTTOM)
        this.footer = footer
        footer.setNoMoreData(noMoreData)
        return this
    }

    override fun setEnableRefresh(enabled: Boolean): RefreshLayout {
        enableRefresh = enabled
        return this
    }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout {
        enableLoadMore = enabled
        return this
    }

    override fun setEnableLoadMoreWhenContentNotFull(enabled: Boolean): RefreshLayout {
        enableLoadMoreWhenContentNotFull = enabled
        return this
    }

    override fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout {
        refreshListener = listener
        return this
    }

    override fun setOnLoadMoreListener(listener: OnLoadMoreListener?): RefreshLayout {
        loadMoreListener = listener
        return this
    }

    override fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?): RefreshLayout {
        setOnRefreshListener(listener)
        return setOnLoadMoreListener(listener)
    }

    private fun changeState(newState: RefreshState) {
        val old = state
        state = newState
        header?.onStateChanged(this, old, newState)
        footer?.onStateChanged(this, old, newState)
    }

    private fun canRefresh() = enableRefresh && state == RefreshState.None && content?.canScrollVertically(-1) != true

    private fun canLoadMore(): Boolean {
        val view = content ?: return false
        val notFull = !view.canScrollVertically(-1) && !view.canScrollVertically(1)
        return enableLoadMore && !noMoreData && state == RefreshState.None && !view.canScrollVertically(1) &&
            (enableLoadMoreWhenContentNotFull || !notFull)
    }

    private fun startRefresh() {
        changeState(RefreshState.Refreshing)
        header?.let {
            it.getView().visibility = View.VISIBLE
            it.onStartAnimator(this, triggerDistance, triggerDistance * 2)
        }
        refreshListener?.onRefresh(this)
    }

    private fun startLoadMore() {
        changeState(RefreshState.Loading)
        footer?.let {
            it.getView().visibility = View.VISIBLE
            it.onStartAnimator(this, triggerDistance, triggerDistance * 2)
        }
        loadMoreListener?.onLoadMore(this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = RefreshState.None
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (dy > touchSlop && canRefresh()) dragging = RefreshState.PullDownToRefresh
                else if (dy < -touchSlop && canLoadMore()) dragging = RefreshState.PullUpToLoad
                if (dragging != RefreshState.None) changeState(dragging)
            }
        }
        return dragging != RefreshState.None || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragging == RefreshState.None) return super.onTouchEvent(event)
        val offset = (event.y - downY) / 2
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> content?.translationY =
                if (dragging == RefreshState.PullDownToRefresh) offset.coerceAtLeast(0f) else offset.coerceAtMost(0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                content?.translationY = 0f
                val pulled = event.actionMasked == MotionEvent.ACTION_UP && Math.abs(offset) >= triggerDistance
                val which = dragging
                dragging = RefreshState.None
                changeState(RefreshState.None)
                if (pulled && which == RefreshState.PullDownToRefresh) startRefresh()
                else if (pulled && which == RefreshState.PullUpToLoad) startLoadMore()
            }
        }
        return true
    }

    override fun finishRefresh(): RefreshLayout = finishRefresh(true)

    /**
     * SmartRefreshLayout keeps the finished state shown for the milliseconds that onFinish
     * returns. This stub ignores that return value and moves to None, hiding the header, in the
     * same call.
     */
    override fun finishRefresh(success: Boolean): RefreshLayout {
        if (state == RefreshState.Refreshing) {
            changeState(RefreshState.RefreshFinish)
            header?.let {
                it.onFinish(this, success)
                it.getView().visibility = View.GONE
            }
            changeState(RefreshState.None)
        }
        return this
    }

    override fun finishLoadMore(): RefreshLayout = finishLoadMore(true)

    /**
     * As in finishRefresh, the delay that onFinish returns is ignored, and the footer hides at
     * once.
     */
    override fun finishLoadMore(success: Boolean): RefreshLayout {
        if (state == RefreshState.Loading) {
            changeState(RefreshState.LoadFinish)
            footer?.let {
                it.onFinish(this, success)
                it.getView().visibility = View.GONE
            }
            changeState(RefreshState.None)
        }
        return this
    }

    override fun finishLoadMoreWithNoMoreData(): RefreshLayout {
        noMoreData = true
        footer?.setNoMoreData(true)
        return finishLoadMore(true)
    }

    override fun resetNoMoreData(): RefreshLayout {
        noMoreData = false
        footer?.setNoMoreData(false)
        return this
    }
}
