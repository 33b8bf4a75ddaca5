// Stand-in for the duowan "kinds" AB-test SDK (com.duowan.mobile.main.kinds): holds one feature: its key, the value
// read from the storage and the implementation that value selects.
package com.duowan.mobile.main.kinds.wrapper

import com.duowan.mobile.main.kinds.Kind
import com.duowan.mobile.main.kinds.KindStorage

abstract class KindWrapper<T : Kind, V>(
    protected val storage: KindStorage,
    val key: String,
    protected val clz: Class<T>
) {
    abstract fun getValue(): V

    abstract fun get(): T
}
