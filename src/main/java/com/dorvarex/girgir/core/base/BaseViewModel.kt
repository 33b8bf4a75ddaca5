package com.dorvarex.girgir.core.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.IRoomServiceMngr
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.core.IBaseApi

/**
 * A room page's view model: it owns the room apis of the page ([baseManager], filled by [addApis])
 * and finds an api by class there first, then among the process-wide ones of [ServiceHub].
 */
open class BaseViewModel : ViewModel() {

    private var sid: Long = 0L

    val baseManager: IRoomServiceMngr? = ServiceHub()

    open fun getSid(): Long = sid

    open fun setSid(sid: Long) {
        this.sid = sid
    }

    open fun getLiveId(): Long? = getSid()

    open fun addApis(owner: LifecycleOwner) {}

    fun <T : IBaseApi> api(clazz: Class<T>): T? =
        baseManager?.getApis()?.firstOrNull { clazz.isInstance(it) }?.let { clazz.cast(it) }
            ?: ServiceHub.getInstance().getService(clazz)

    fun <T : IBaseApi> getComponent(clazz: Class<T>): T? = api(clazz)

    override fun onCleared() {
        baseManager?.clear()
        super.onCleared()
    }
}
