package com.dorvarex.girgir.im.ui.session

import androidx.paging.PagingData
import androidx.paging.insertHeaderItem
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.framework.widget.paging.simple.SimpleHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingAdapter
import com.dorvarex.girgir.im.ui.session.data.IMBannerData
import com.dorvarex.girgir.im.ui.session.data.IMRecommendUserData
import com.dorvarex.girgir.im.ui.session.data.UnresponseData
import kotlinx.coroutines.CoroutineScope

class SessionAdapter(holders: Array<SimpleHolder<*>>) : SimplePagingAdapter(*holders) {
    /**
     * These are plain flags without custom setters, so changing one does not redraw any row by
     * itself.
     */
    var showRecommend = false
    var showHeader = false
    var loading: Boolean = false

    /** Whether the list is shown inside the message dialog rather than the message tab. */
    var isDialog = false
        private set

    /** Entrance and banner rows above the sessions, by item type. */
    private val headers = sortedMapOf<Int, DifferData>()
    private var scope: CoroutineScope? = null
    private var sessions: PagingData<out DifferData> = PagingData.empty()

    fun setFromDialog(fromDialog: Boolean) {
        isDialog = fromDialog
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
