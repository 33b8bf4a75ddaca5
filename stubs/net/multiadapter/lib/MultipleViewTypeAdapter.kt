// Stand-in for the MultiAdapter library (net.multiadapter.lib): a RecyclerView adapter
// whose view type is the index of the first registered binder that takes the item.
// Builder: Builder().setContext(context).addBinder(binder)...build(); items: setItems(list) sets
// them, getItems() lists them, getItem(index) gets one.
package net.multiadapter.lib

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class MultipleViewTypeAdapter private constructor(
    val context: Context?,
    private val binders: List<ItemViewBinder<*, *>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class Builder {
        private var context: Context? = null
        private val binders = ArrayList<ItemViewBinder<*, *>>()

        fun setContext(context: Context): Builder = apply { this.context = context }

        fun addBinder(binder: ItemViewBinder<*, *>): Builder = apply { binders.add(binder) }

        fun build(): MultipleViewTypeAdapter = MultipleViewTypeAdapter(context, binders.toList())
    }

    init {
        binders.forEach { it.adapter = this }
    }

    private val items = ArrayList<Any>()

    fun setItems(list: List<*>?) {
        items.clear()
        list?.filterNotNull()?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun getItems(): List<Any> = items

    fun getItem(index: Int): Any? = items.getOrNull(index)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val type = binders.indexOfFirst { it.isForViewType(item) }
        check(type >= 0) { "no binder for ${item.javaClass.name}" }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        binders[viewType].onCreateViewHolder(LayoutInflater.from(context ?: parent.context), parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (binders[getItemViewType(position)] as ItemViewBinder<Any, RecyclerView.ViewHolder>)
            .onBindViewHolder(holder, items[position])
    }
}
