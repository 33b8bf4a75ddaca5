package com.dorvarex.girgir.home.page.home

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar

/**
 * The confession-gift messages of the home notice bar: hands them out one after another to the
 * scroll bar and tells observers whether there is anything to show.
 */
object ConfessionGiftManager : ConfessionGiftScrollBar.DataSupplier {
    private val messages = ArrayList<CharSequence>()
    private var cursor = 0
    private val hasMessages = MutableLiveData(false)

    /** [observer] gets true while there are messages for the notice bar. */
    fun observe(owner: LifecycleOwner, observer: Observer<Boolean>) {
        hasMessages.observe(owner, observer)
    }

    /** The home tab's notice bar: [observer] gets whether the bar should show. */
    fun observeShouldShow(owner: LifecycleOwner, observer: Observer<Boolean>) = observe(owner, observer)

    /** Drops the messages, so the bar hides until new ones come. */
    @Synchronized
    fun reset() {
        messages.clear()
        cursor = 0
        hasMessages.value = false
    }

    /**
     * Publishes what there is to show. No server of this app serves confession-gift notices, so the
     * messages stay as they are.
     */
    suspend fun queryMessages() {
        hasMessages.value = messages.isNotEmpty()
    }

    @Synchronized
    override fun next(): CharSequence? {
        if (messages.isEmpty()) return null
        return messages[cursor++ % messages.size]
    }
}
