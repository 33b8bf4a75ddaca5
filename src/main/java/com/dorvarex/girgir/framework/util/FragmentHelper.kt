package com.dorvarex.girgir.framework.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Fragment transactions that survive a saved state. */
object FragmentHelper {
    /** Adds the fragment to the container under the tag, or shows it if that tag is already there. */
    fun show(fm: FragmentManager, fragment: Fragment, containerId: Int, tag: String) {
        val transaction = fm.beginTransaction()
        if (fragment.isAdded || fm.findFragmentByTag(tag) === fragment) {
            transaction.show(fragment)
        } else {
            transaction.add(containerId, fragment, tag)
        }
        transaction.commitAllowingStateLoss()
    }
}
