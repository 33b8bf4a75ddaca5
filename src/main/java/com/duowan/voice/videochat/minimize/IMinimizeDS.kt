package com.duowan.voice.videochat.minimize

import android.content.Context
import com.duowan.voice.videochat.base.IDataSource

/** Minimizing the call and ending it from outside while minimized. */
interface IMinimizeDS : IDataSource {
    fun minimize(context: Context)

    fun isMinimize(): Boolean

    fun closeLinkWhenInMinimizeByOuter()
}
