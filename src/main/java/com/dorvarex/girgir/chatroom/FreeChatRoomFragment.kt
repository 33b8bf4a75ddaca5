/*
 * A bare room page whose view is an empty FrameLayout; its back action leaves the live room
 * through the process-wide ServiceHub and then closes the host activity.
 */
package com.dorvarex.girgir.chatroom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView

/** The free chat room of a live room. Back leaves the room. */
class FreeChatRoomFragment : Fragment(), ILivingRoomMainView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun backClick() {
        ServiceHub.getInstance().leaveRoom()
        // When the fragment is detached, activity is null, so the room is left but no page is
        // finished.
        activity?.finish()
    }
}
