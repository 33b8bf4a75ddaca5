// Stand-in for the duowan "kinds" AB-test SDK (com.duowan.mobile.main.kinds): the generated registry of one module,
// which fills the feature keys and the wrapper of each feature.
package com.duowan.mobile.main.kinds

import com.duowan.mobile.main.kinds.wrapper.KindWrapper

interface KindMapSyringe {
    fun injectFeatureInto(
        featureMap: MutableMap<String, Class<out Kind>>,
        wrapperMap: MutableMap<Class<out Kind>, Class<out KindWrapper<*, *>>>
    )
}
