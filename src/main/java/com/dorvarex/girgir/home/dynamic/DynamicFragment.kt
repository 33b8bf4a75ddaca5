package com.dorvarex.girgir.home.dynamic

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.commonresource.callback.IFragmentObserver

/**
 * The 动态 tab of MainActivity (and, with another title, the 直播 tab); their feeds have no source in this app yet,
 * so the page shows its title only.
 */
open class DynamicFragment(
    private val pageTitle: String = "动态",
    private val pageTag: String = "DynamicFragment"
) : Fragment(), IFragmentObserver {
    override val fragment: Fragment
        get() = this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = pageTitle
            gravity = Gravity.CENTER
        }

    override fun onTabClick() {}

    override fun onTabDoubleClick() {}

    override fun onTabSelect() {}

    override fun getTags(): String = pageTag
}
