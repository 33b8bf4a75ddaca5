package com.dorvarex.girgir.core.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.IRoomServiceMngr
import com.dorvarex.girgir.RoomServiceApiBase
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.core.IRoomServiceApi
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A room page's view model: it owns the room apis of the page ([baseManager], filled by [addApis])
 * and finds an api by class there first, then among the process-wide ones of [ServiceHub].
 */
open class BaseViewModel : ViewModel() {

    private var sid: Long = 0L

    val baseManager: IRoomServiceMngr? = PageApis()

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

    private class PageApis : IRoomServiceMngr {
        private val apis = CopyOnWriteArrayList<RoomServiceApiBase>()

        override fun clear() {
            apis.forEach { it.onDestroy() }
            apis.clear()
        }

        override fun <T : RoomServiceApiBase> onCreate(targetApiMap: List<T>) {
            targetApiMap.forEach { addApi(it) }
        }

        override fun addApi(api: RoomServiceApiBase): IRoomServiceMngr {
            if (apis.none { it.javaClass == api.javaClass }) {
                apis.add(api)
                api.onCreate()
            }
            return this
        }

        override fun <T : IRoomServiceApi> getApi(apiClass: Class<T>): T? =
            apis.firstOrNull { apiClass.isInstance(it) }?.let { apiClass.cast(it) }

        override fun getApis(): List<RoomServiceApiBase> = apis
    }
}
