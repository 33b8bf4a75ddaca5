/*
 * Row holder for a PagingAdapter that looks up each child view by id once and keeps it. The
 * chainable setters for text and visibility return the holder, so a binder can write
 * holder.setText(a, x).hide(b). Click wiring on children passes the clicked view and the holder's
 * current bindingAdapterPosition to the adapter's dispatch methods.
 */
package com.dorvarex.girgir.framework.widget.paging.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

typealias PagingHolder = PagingViewHolder

/**
 * View holder of a [PagingAdapter]: caches child views and forwards clicks of bound children to
 * the adapter's child click listener.
 */
open class PagingViewHolder(itemView: View, private val pagingAdapter: PagingAdapter<*>) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Maps view id to child view. getView fills it lazily, and it lasts as long as the holder, so
     * an id that resolves is searched with findViewById only once.
     */
    private val views = SparseArray<View>()

    val adapter: PagingAdapter<*>
        get() = pagingAdapter

    val context: Context
        get() = itemView.context

    fun adapter(): PagingAdapter<*> = pagingAdapter

    @Suppress("UNCHECKED_CAST")
    fun <V : View> getView(@IdRes id: Int): V {
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        // The cast is unchecked. Asking for the wrong V does not fail here; it fails with
        // ClassCastException where the caller uses the result as its concrete type.
        return view as V
    }

    fun <V : View> findView(@IdRes id: Int): V = getView(id)

    fun setText(@IdRes id: Int, text: CharSequence?): PagingViewHolder {
        getView<TextView>(id).text = text
        return this
    }

    fun setText(@IdRes id: Int, @StringRes res: Int): PagingViewHolder {
        getView<TextView>(id).setText(res)
        return this
    }

    fun show(@IdRes id: Int): PagingViewHolder = setVisibility(id, View.VISIBLE)

    fun hide(@IdRes id: Int): PagingViewHolder = setVisibility(id, View.GONE)

    fun setVisible(@IdRes id: Int): PagingViewHolder = show(id)

    fun setGone(@IdRes id: Int): PagingViewHolder = hide(id)

    /**
     * The lambda runs once, at this call. False gives GONE, not INVISIBLE, so the view also gives
     * up its space in the layout.
     */
    fun bindVisibility(@IdRes id: Int, visible: () -> Boolean): PagingViewHolder =
        setVisibility(id, if (visible()) View.VISIBLE else View.GONE)

    private fun setVisibility(id: Int, visibility: Int): PagingViewHolder {
        getView<View>(id).visibility = visibility
        return this
    }

    /** Clicks on this child go to the adapter's child click listener, long clicks to its long click listener. */
    fun bindView(@IdRes id: Int): PagingViewHolder {
        val view = getView<View>(id)
        // The position is read when the click happens, not at bind time, so a row that has moved
        // reports where it is now. During removal it can be RecyclerView.NO_POSITION (-1).
        view.setOnClickListener { pagingAdapter.dispatchChildClick(it, bindingAdapterPosition) }
        view.setOnLongClickListener { pagingAdapter.dispatchLongClick(it, bindingAdapterPosition) }
        return this
    }

    /** Clicks on this child go to the adapter's child click listener only; its long clicks are dropped. */
    fun unbindView(@IdRes id: Int): PagingViewHolder {
        val view = getView<View>(id)
        view.setOnClickListener { pagingAdapter.dispatchChildClick(it, bindingAdapterPosition) }
        // setOnLongClickListener marks the view long-clickable even when given null. Clearing the
        // flag on the next line is what stops the view from taking long presses.
        view.setOnLongClickListener(null)
        view.isLongClickable = false
        return this
    }

    fun position(): Int = bindingAdapterPosition

    fun itemCount(): Int = pagingAdapter.itemCount

    fun getItem(position: Int): DifferData? = pagingAdapter.getItem(position)
}
