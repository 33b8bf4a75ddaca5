package com.dorvarex.girgir.framework.widget.adapters

import android.annotation.SuppressLint
import android.content.Context
import com.dorvarex.girgir.framework.util.AppContextHolder
import androidx.recyclerview.widget.RecyclerView

/**
 * List adapter over a plain item list; each holder binds itself in initializeData. An item click
 * listener, when set, gets the clicked row's item (a holder may set its own click instead).
 */
abstract class BaseRecycleAdapter<T>(private val ctx: Context? = null) : RecyclerView.Adapter<BaseViewHolder>() {

    interface OnItemClickLitener<in T> {
        fun onItemClick(view: android.view.View, item: T)
    }

    val data: MutableList<T> = ArrayList()
    private var itemClickListener: OnItemClickLitener<T>? = null

    val context: Context
        get() = ctx ?: AppContextHolder.getAppContext()!!

    @SuppressLint("NotifyDataSetChanged")
    open fun setData(list: MutableList<T>?) {
        data.clear()
        if (list != null) data.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickLitener(listener: OnItemClickLitener<T>?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = data.size

    /** Rows without a holder of their own: an empty view that binds nothing. */
    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): BaseViewHolder =
        object : BaseViewHolder(android.view.View(parent.context)) { override fun initializeData(position: Int) {} }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        itemClickListener?.let { listener ->
            holder.itemView.setOnClickListener { v ->
                val pos = holder.bindingAdapterPosition
                if (pos in data.indices) listener.onItemClick(v, data[pos])
            }
        }
        holder.initializeData(position)
    }
}
