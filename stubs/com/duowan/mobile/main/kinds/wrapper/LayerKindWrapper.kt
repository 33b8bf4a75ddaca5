// Stand-in for the duowan "kinds" AB-test SDK (com.duowan.mobile.main.kinds): a feature split into layers. Each layer
// is registered with the group value the AB test assigns to it and its index; index 0 is the layer users
// in no group (or an unknown group) get.
package com.duowan.mobile.main.kinds.wrapper

import com.duowan.mobile.main.kinds.Kind
import com.duowan.mobile.main.kinds.KindStorage

abstract class LayerKindWrapper<T : Kind>(
    storage: KindStorage,
    key: String,
    val version: Int,
    clz: Class<T>,
    val layerCount: Int,
    val desc: String,
    val app: String,
    val type: String
) : KindWrapper<T, Int>(storage, key, clz) {

    private class Layer(val value: Int, val index: Int, val clz: Class<*>)

    private val layers = ArrayList<Layer>()
    private val registered by lazy { registerLayers(); layers }
    private val instances = HashMap<Class<*>, T>()

    abstract fun registerLayers()

    protected fun registerLayer(value: Int, index: Int, layerClz: Class<*>) {
        layers.add(Layer(value, index, layerClz))
    }

    private fun selected(): Layer {
        val value = storage.getValue(key)?.trim()?.toIntOrNull()
        return registered.firstOrNull { it.value == value } ?: registered.first { it.index == 0 }
    }

    override fun getValue(): Int = selected().value

    @Synchronized
    override fun get(): T {
        val layer = selected()
        return instances.getOrPut(layer.clz) { clz.cast(layer.clz.getDeclaredConstructor().newInstance())!! }
    }
}
