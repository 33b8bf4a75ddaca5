package com.dorvarex.girgir.home.page.match

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.commonresource.callback.IFragmentObserver

/** The 直播 tab of MainActivity; its feed has no source in this app yet, so the page shows its title only. */
class MatchRoomFragment : Fragment(), IFragmentObserver {
    override val fragment: Fragment
        get() = this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = "直播"
            gravity = Gravity.CENTER
        }

    override fun onTabClick() {}

    override fun onTabDoubleClick() {}

    override fun onTabSelect() {}

    override fun getTags(): String = "MatchRoomFragment"
}
