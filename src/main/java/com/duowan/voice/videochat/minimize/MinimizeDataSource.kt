/*
 * Default minimize behaviour: it is never minimized, and minimize and outer close do nothing.
 * loadData and clearData pair a Sly subscribe with its matching unsubscribe for this object.
 */
package com.duowan.voice.videochat.minimize

import android.content.Context
import com.duowan.voice.videochat.base.BaseChatParams
import tv.athena.core.sly.Sly

open class MinimizeDataSource : BaseChatParams(), IMinimizeDS{
    override fun closeLinkWhenInMinimizeByOuter() {}

    override fun isMinimize() = false

    override fun loadData() {
        Sly.subscribe(this)
    }

    override fun minimize(context: Context) {}

    override fun clearData() {
        Sly.unSubscribe(this)
    }

    private val tag: String = "MinimizeDataSource"
}
