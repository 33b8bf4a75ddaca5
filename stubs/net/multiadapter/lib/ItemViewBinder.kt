// Stand-in for the MultiAdapter library (net.multiadapter.lib): binds one item class to its view holder. The item
// class is the binder's first type argument, unless isForViewType is overridden.
package net.multiadapter.lib

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.ParameterizedType

abstract class ItemViewBinder<T, VH : RecyclerView.ViewHolder> {

    lateinit var adapter: MultipleViewTypeAdapter
        internal set

    abstract fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH

    abstract fun onBindViewHolder(holder: VH, item: T)

    open fun isForViewType(item: Any): Boolean {
        var type: Class<*>? = javaClass
        while (type != null && type.superclass != ItemViewBinder::class.java) type = type.superclass
        val arg = (type?.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
        val itemClass = (arg as? Class<*>) ?: ((arg as? ParameterizedType)?.rawType as? Class<*>) ?: return true
        return itemClass.isInstance(item)
    }
}
