package com.dorvarex.girgir.framework.widget.paging.tools

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData that may be set from any thread: writes are serialized, and a write off the
 * main thread is posted to it.
 */
class LockedLiveData<T> : MutableLiveData<T>() {
    private val lock = Any()

    override fun setValue(value: T) {
        synchronized(lock) {
            if (Looper.myLooper() == Looper.getMainLooper()) super.setValue(value) else super.postValue(value)
        }
    }
}
