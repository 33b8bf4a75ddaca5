/*
 * Property forms of the main-view getters, so call views can write mainView.chatParams instead of
 * mainView.getChatParams(); each one calls its getter again on every read.
 */
package com.dorvarex.girgir.video.videochat.abs

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.blinddate.ChatParams
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

// The property forms of the main-view functions, as the call views read them.

val IChattingRoomMainView.lifecycleOwnerForView: LifecycleOwner get() = getLifecycleOwnerForView()

val IChattingRoomMainView.fragment: Fragment get() = getFragment()

val IChattingRoomMainView.chatParams: ChatParams get() = getChatParams()

val IChattingRoomMainView.inviteLiveinterconnectUnicast: LpfLiveinterconnect.InviteLiveInterconnectUnicast?
    get() = getInviteLiveinterconnectUnicast()

val IChatPreRoomMainView.isPreViewVisible: Boolean get() = isPreViewVisible()
