package com.dorvarex.girgir.framework.widget.paging.adapter

import android.os.SystemClock
import android.view.View
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

typealias OnItemClickListener = (adapter: PagingAdapter<*>, view: View, position: Int) -> Unit

/**
 * RecyclerView adapter over Paging 3 data: items are [DifferData], diffed with their own checks.
 */
abstract class PagingAdapter<T : DifferData> : RecyclerView.Adapter<PagingViewHolder>() {

    private val differ = AsyncPagingDataDiffer(object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem.areItemsTheSame(newItem)
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem.areContentsTheSame(newItem)
    }, AdapterListUpdateCallback(this))

    private var submitJob: Job? = null
    private var itemClick: OnItemClickListener? = null
    private var itemLongClick: OnItemClickListener? = null
    private var itemDoubleClick: OnItemClickListener? = null
    private var childClick: OnItemClickListener? = null
    private var lastClickTime = 0L
    private var lastClickPosition = RecyclerView.NO_POSITION

    /** Rows put in with [addMsg], shown after the paged ones. */
    private val added = ArrayList<DifferData>()
    /** Newer versions of paged rows given to [updateMsg], until the next submission. */
    private val updated = ArrayList<DifferData>()

    override fun getItemCount(): Int = differ.itemCount + added.size

    fun getItem(position: Int): DifferData? =
        if (position >= differ.itemCount) added.getOrNull(position - differ.itemCount) else newest(differ.getItem(position))

    fun getItemData(position: Int): DifferData? = getItem(position)

    fun getData(position: Int): DifferData? = getItem(position)

    fun peek(position: Int): DifferData? =
        if (position >= differ.itemCount) added.getOrNull(position - differ.itemCount) else newest(differ.peek(position))

    private fun newest(item: T?): DifferData? = item?.let { updated.firstOrNull { u -> u.areItemsTheSame(it) } ?: it }

    /** Shows [data] after the paged rows, in place of an added row that is the same item. */
    fun addMsg(data: DifferData) {
        val index = added.indexOfFirst { it.areItemsTheSame(data) }
        if (index >= 0) {
            added[index] = data
            notifyItemChanged(differ.itemCount + index)
        } else {
            added.add(data)
            notifyItemInserted(itemCount - 1)
        }
    }

    /** Redraws the row that is the same item as [data] with [data]; nothing when no row is. */
    fun updateMsg(data: DifferData) {
        val index = added.indexOfFirst { it.areItemsTheSame(data) }
        if (index >= 0) {
            added[index] = data
            notifyItemChanged(differ.itemCount + index)
            return
        }
        val position = differ.snapshot().indexOfFirst { it != null && data.areItemsTheSame(it) }
        if (position < 0) return
        updated.removeAll { it.areItemsTheSame(data) }
        updated.add(data)
        notifyItemChanged(position)
    }

    fun snapshot(): List<T?> = differ.snapshot()

    /**
     * Shows [data]; a later submission replaces it (the earlier collection is cancelled). A collection cancelled
     * while the differ diffs leaves it holding the new list with its updates not dispatched, so the rows are read again.
     */
    @Suppress("UNCHECKED_CAST")
    open fun submitData(scope: CoroutineScope, data: PagingData<out T>) {
        submitJob?.cancel()
        updated.clear()
        submitJob = scope.launch { differ.submitData(data as PagingData<T>) }.apply { invokeOnCompletion { if (it != null) notifyDataSetChanged() } }
    }

    fun submitList(scope: CoroutineScope, list: List<T>) = submitData(scope, PagingData.from(list))

    fun setData(scope: CoroutineScope, list: List<T>) = submitList(scope, list)

    fun refresh() = differ.refresh()

    fun retry() = differ.retry()

    fun addLoadStateListener(listener: (CombinedLoadStates) -> Unit) = differ.addLoadStateListener(listener)

    fun removeLoadStateListener(listener: (CombinedLoadStates) -> Unit) = differ.removeLoadStateListener(listener)

    /** Loading and errors of the first page are reported as they happen, [RefreshState.Complete] after each shown update. */
    fun addOnRefreshStateListener(listener: (RefreshState) -> Unit) {
        differ.addLoadStateListener { states ->
            when (val refresh = states.refresh) {
                is LoadState.Loading -> listener(RefreshState.Loading)
                is LoadState.Error -> listener(RefreshState.Error(refresh.error))
                else -> Unit
            }
        }
        differ.addOnPagesUpdatedListener { listener(RefreshState.Complete) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClick = listener
    }

    fun setOnItemLongClickListener(listener: OnItemClickListener?) {
        itemLongClick = listener
    }

    fun setOnItemDoubleClickListener(listener: OnItemClickListener?) {
        itemDoubleClick = listener
    }

    fun setOnItemChildClickListener(listener: OnItemClickListener?) {
        childClick = listener
    }

    /** Creates the holder of [view] with its row click, double click and long click wired to the listeners. */
    protected fun createHolder(view: View): PagingViewHolder {
        val holder = PagingViewHolder(view, this)
        view.setOnClickListener { dispatchClick(it, holder.bindingAdapterPosition) }
        view.setOnLongClickListener { dispatchLongClick(it, holder.bindingAdapterPosition) }
        return holder
    }

    private fun dispatchClick(view: View, position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        val now = SystemClock.uptimeMillis()
        val double = position == lastClickPosition && now - lastClickTime < DOUBLE_CLICK_MS
        lastClickTime = if (double) 0L else now
        lastClickPosition = position
        itemClick?.invoke(this, view, position)
        if (double) itemDoubleClick?.invoke(this, view, position)
    }

    internal fun dispatchLongClick(view: View, position: Int): Boolean {
        val listener = itemLongClick ?: return false
        if (position == RecyclerView.NO_POSITION) return false
        listener(this, view, position)
        return true
    }

    internal fun dispatchChildClick(view: View, position: Int) {
        if (position != RecyclerView.NO_POSITION) childClick?.invoke(this, view, position)
    }

    companion object {
        private const val DOUBLE_CLICK_MS = 300L
    }
}
