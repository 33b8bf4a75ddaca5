package com.dorvarex.girgir.im.ui.chat

import android.view.View
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingAdapter
import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.Axis

/** A double tap on a message row folds the keyboard and goes back to the newest message. */
internal class ItemDoubleClickListener(private val fragment: ChatFragment) : (PagingAdapter<*>, View, Int) -> Unit {
    override fun invoke(adapter: PagingAdapter<*>, view: View, position: Int) {
        Axis.getService(IHiido::class.java)?.sendEvent("20603", "0041", position.toString())
        fragment.scrollToBottom()
    }
}
