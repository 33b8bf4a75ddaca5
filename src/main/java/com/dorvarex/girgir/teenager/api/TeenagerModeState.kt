package com.dorvarex.girgir.teenager.api

/** [control]: usage must be blocked now; [showEntry]: the entry dialog is still to be shown. */
data class TeenagerModeState(val control: Boolean, val showEntry: Boolean) {
    fun shouldControl() = control

    fun shouldShowEntry() = showEntry
}
