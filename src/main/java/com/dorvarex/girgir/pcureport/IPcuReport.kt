package com.dorvarex.girgir.pcureport

import androidx.lifecycle.LifecycleOwner

/** Reports the users online (PCU) of a screen while it is shown. */
interface IPcuReport {
    fun addLivecyclerObserver(owner: LifecycleOwner)
}
