package com.dorvarex.girgir.video.living

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.RoomComponentManager
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.video.living.link.ILink
import tv.athena.auth.api.AuthHelper

/** The live room while it is on air. Back leaves the room. */
class BlinddateLivingFragment : Fragment(), ILivingRoomMainView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    /** Leaves the mic link when linked, or always when mustClose; isVC: for a 1v1 call about to start. */
    fun closeLink(mustClose: Boolean, isVC: Boolean) {
        val link = RoomComponentManager.instance.getComponent(ILink::class.java) ?: return
        if (mustClose || link.amIOnMicSeat()) link.leaveLink(AuthHelper.getUid(), true)
    }

    override fun backClick() {
        closeLink(mustClose = false, isVC = false)
        ServiceHub.getInstance().leaveRoom()
        activity?.finish()
    }
}
