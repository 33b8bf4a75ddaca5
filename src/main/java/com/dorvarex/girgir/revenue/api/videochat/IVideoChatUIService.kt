package com.dorvarex.girgir.revenue.api.videochat

import androidx.fragment.app.FragmentActivity

/** Revenue dialogs of the 1v1 call. */
interface IVideoChatUIService {
    /** Tells the user the wallet is frozen; [onConfirm] / [onCancel] run when the dialog is answered. */
    fun showRevenueFrozenDialog(activity: FragmentActivity, onConfirm: Runnable, onCancel: Runnable)
}
