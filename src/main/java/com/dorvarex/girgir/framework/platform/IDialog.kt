package com.dorvarex.girgir.framework.platform

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A dialog that DialogManager shows one at a time. showByManager returns false when it could not
 * be shown; the dismiss listener tells the manager to show the next one.
 */
interface IDialog {
    fun showByManager(act: FragmentActivity): Boolean

    fun showByManager(fragment: Fragment)

    fun setDismissListener(listener: () -> Unit)

    /** Whether a dialog added first may dismiss this one. */
    fun canReplace(): Boolean
}
