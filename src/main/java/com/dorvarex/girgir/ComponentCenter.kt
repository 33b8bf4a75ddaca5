package com.dorvarex.girgir

import com.dorvarex.girgir.core.IBaseApi

/** Finds the room components (apis) of the running room by their interface. */
class ComponentCenter private constructor() {

    companion object {
        val instance: ComponentCenter by lazy { ComponentCenter() }
    }

    fun <T : IBaseApi> getComponent(clazz: Class<T>): T? = ServiceHub.getInstance().getService(clazz)
}
