package com.dorvarex.girgir.revenue.svgagift

import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import java.util.LinkedList

/**
 * Queue of SVGA animations: one plays at a time. A view registers a callback for its type; popQueue hands it the
 * next bean unless a playing one has closed the queue (setCanShowNext(false)) until it finishes.
 */
class SVGAManager {

    interface Callback {
        fun getDataType(): SVGAType
        fun onPopQueue(bean: SVGABean)
        fun onDestroy()
    }

    private val queue = LinkedList<SVGABean>()
    private val callbacks = ArrayList<Callback>()
    private var canShowNext = true

    fun registerCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun setCanShowNext(canShowNext: Boolean) {
        this.canShowNext = canShowNext
    }

    /** Queues [bean] and plays it at once when nothing is playing. */
    fun addQueue(bean: SVGABean) {
        queue.add(bean)
        popQueue()
    }

    /** Hands the next bean to the view of its type; beans no view plays are dropped. */
    fun popQueue() {
        while (canShowNext) {
            val bean = queue.poll() ?: return
            val callback = callbacks.lastOrNull { it.getDataType() == bean.type } ?: continue
            callback.onPopQueue(bean)
            return
        }
    }

    /** Drops the queue and uninstalls the registered views. */
    fun destroy() {
        queue.clear()
        canShowNext = true
        val registered = callbacks.toList()
        callbacks.clear()
        registered.forEach { it.onDestroy() }
    }
}
