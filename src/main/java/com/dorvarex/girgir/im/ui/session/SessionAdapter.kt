package com.dorvarex.girgir.im.ui.session

import androidx.paging.PagingData
import androidx.paging.insertHeaderItem
import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.framework.widget.DrawableIcon
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.framework.widget.paging.simple.SimpleHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingAdapter
import com.dorvarex.girgir.im.ui.session.data.HeartBeatData
import com.dorvarex.girgir.im.ui.session.data.IMBannerData
import com.dorvarex.girgir.im.ui.session.data.IMRecommendUserData
import com.dorvarex.girgir.im.ui.session.data.UnresponseData
import com.dorvarex.girgir.im.ui.session.data.VisitRecordData
import kotlinx.coroutines.CoroutineScope

class SessionAdapter(holders: Array<SimpleHolder<*>>) : SimplePagingAdapter(*holders) {
    /**
     * These are plain flags without custom setters, so changing one does not redraw any row by
     * itself.
     */
    var showRecommend = false
    var showHeader = false
    var loading: Boolean = false

    var isIntimate: Boolean = false

    /**
     * true if use highlighted theme,else used normal theme
     */
    var isHighlighted: Boolean = false

    var isExpanded: Boolean = false

    private var cachedIcon: DrawableIcon? = null

    /**
     * Icon with 14 x 14 bounds, built on first access.
     */
    val icon: DrawableIcon?
        get() {
            // Built on first read and reused after that, so every caller gets the same drawable
            // with 14dp square bounds.
            if (cachedIcon == null) {
                val drawable = ResourceValues.getDrawable(2131165883)
                // Bounds must be set before wrapping, because a drawable's bounds start at zero
                // size and it would draw nothing.
                drawable.setBounds(0, 0, ScreenHelper.Companion.dp2px(14), ScreenHelper.Companion.dp2px(14))
                cachedIcon = DrawableIcon(drawable)
            }
            return cachedIcon
        }

    /** Whether the list is shown inside the message dialog rather than the message tab. */
    private var fromDialog = false

    /** Whether the list shows its empty row and its end-of-list footer (the fragments show their own empty views). */
    private var empty = false
    private var footer = false

    fun isDialog(): Boolean = fromDialog

    fun useEmpty(use: Boolean) {
        empty = use
    }

    fun useFooter(use: Boolean) {
        footer = use
    }

    /** Entrance and banner rows above the sessions, by item type. */
    private val headers = sortedMapOf<Int, DifferData>()
    private var scope: CoroutineScope? = null
    private var sessions: PagingData<out DifferData> = PagingData.empty()

    fun setFromDialog(fromDialog: Boolean) {
        this.fromDialog = fromDialog
    }

    /** Shows the sessions of [data]; the entrance rows are added again after each submission. */
    override fun submitData(scope: CoroutineScope, data: PagingData<out DifferData>) {
        this.scope = scope
        sessions = data
        headers.clear()
        show()
    }

    fun showUnresponseEntrance(data: UnresponseData) = addHeader(data)

    fun showRecommendEntrance(data: IMRecommendUserData) = addHeader(data)

    fun showBanner(data: IMBannerData) = addHeader(data)

    fun showVisitRecord(data: VisitRecordData) = addHeader(data)

    fun showHeartBeat(data: HeartBeatData) = addHeader(data)

    private fun addHeader(data: DifferData) {
        headers[data.getItemType()] = data
        show()
    }

    @Suppress("UNCHECKED_CAST")
    private fun show() {
        val scope = scope ?: return
        var data = sessions as PagingData<DifferData>
        headers.values.reversed().forEach { data = data.insertHeaderItem(item = it) }
        super.submitData(scope, data)
    }
}
