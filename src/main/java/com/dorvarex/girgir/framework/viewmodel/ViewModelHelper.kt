package com.dorvarex.girgir.framework.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Gets the [ViewModel] of a class scoped to an activity or fragment.
 */
object ViewModelHelper {
    fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, cls: Class<T>): T = ViewModelProvider(owner).get(cls)
}
