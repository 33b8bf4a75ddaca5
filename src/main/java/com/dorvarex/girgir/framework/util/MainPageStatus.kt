package com.dorvarex.girgir.framework.util

/** Whether the main page (MainActivity) is alive. */
object MainPageStatus {
    @Volatile
    var isActive: Boolean = false
        private set

    fun setActive(active: Boolean) {
        isActive = active
    }
}
