// Stand-in for the duowan "kinds" AB-test SDK (com.duowan.mobile.main.kinds): the entry point. It takes the storage and the
// module registries, builds each feature's wrapper on first use and hands out the layer the storage selects.
package com.duowan.mobile.main.kinds

import com.duowan.mobile.main.kinds.wrapper.KindWrapper

object Kinds {
    private val features = HashMap<String, Class<out Kind>>()
    private val wrapperClasses = HashMap<Class<out Kind>, Class<out KindWrapper<*, *>>>()
    private val wrappers = HashMap<Class<out Kind>, KindWrapper<*, *>>()
    private var storage: KindStorage? = null

    @Synchronized
    fun init(storage: KindStorage, vararg syringes: KindMapSyringe) {
        this.storage = storage
        wrappers.clear()
        syringes.forEach { it.injectFeatureInto(features, wrapperClasses) }
    }

    /** The selected layer of a feature, or null before init or for an unregistered feature. */
    @Synchronized
    fun <T : Kind> of(clz: Class<T>): T? {
        val storage = storage ?: return null
        val wrapper = wrappers.getOrPut(clz) {
            val wrapperClass = wrapperClasses[clz] ?: return null
            wrapperClass.getConstructor(KindStorage::class.java, Class::class.java).newInstance(storage, clz)
        }
        @Suppress("UNCHECKED_CAST")
        return (wrapper as KindWrapper<T, *>).get()
    }
}
