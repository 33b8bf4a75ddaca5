/*
 * Lets a fragment show itself in a container, or hide, through a FragmentManager.
 */
package com.dorvarex.girgir.commonresource.callback

import androidx.fragment.app.FragmentManager

interface IFragment {
    fun show(fragContainerResId: Int, fm: FragmentManager)
    fun hide(fm: FragmentManager)
}
