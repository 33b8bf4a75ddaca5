package com.dorvarex.girgir.framework.widget.paging.adapter

/**
 * State of the first page load (refresh) of a [PagingAdapter].
 */
sealed class RefreshState {
    object Loading : RefreshState()
    object Complete : RefreshState()
    class Error(val error: Throwable) : RefreshState()
}
