package com.dorvarex.girgir.framework.util.lifecycle

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A main-thread handler bound to a lifecycle: posted work is dropped when the owner is destroyed.
 */
class LifecycleHandler(owner: LifecycleOwner) : Handler(Looper.getMainLooper()) {
    init {
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeCallbacksAndMessages(null)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }

    fun post(action: () -> Unit): Boolean = post(Runnable { action() })
}
