// Stand-in for the MultiAdapter library (net.multiadapter.lib), under the obfuscated names the code uses: a
// RecyclerView adapter whose view type is the index of the first registered binder that takes the item.
// Builder: u3c8f().㲏(context).㲏(binder)...㲏(); items: 㲏(list) sets them, 㐕() lists them, 㲏(index) gets one.
package net.multiadapter.lib

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class MultipleViewTypeAdapter private constructor(
    val context: Context?,
    private val binders: List<ItemViewBinder<*, *>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class u3c8f {
        private var context: Context? = null
        private val binders = ArrayList<ItemViewBinder<*, *>>()

        fun 㲏(context: Context): u3c8f = apply { this.context = context }

        fun 㲏(binder: ItemViewBinder<*, *>): u3c8f = apply { binders.add(binder) }

        fun 㲏(): MultipleViewTypeAdapter = MultipleViewTypeAdapter(context, binders.toList())
    }

    init {
        binders.forEach { it.adapter = this }
    }

    private val items = ArrayList<Any>()

    fun 㲏(list: List<*>?) {
        items.clear()
        list?.filterNotNull()?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun 㐕(): List<Any> = items

    fun 㲏(index: Int): Any? = items.getOrNull(index)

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
