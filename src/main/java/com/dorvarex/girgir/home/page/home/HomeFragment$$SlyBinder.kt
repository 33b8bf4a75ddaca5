/*
 * Delivers SlyBridge messages to a HomeFragment that is held only weakly. Two message types are
 * declared, and both end in the fragment's onProfileMissionEvent.
 */
package com.dorvarex.girgir.home.page.home

import android.os.Message
import com.dorvarex.girgir.profile.api.MissionInfoUpdateMessage
import com.dorvarex.girgir.profile.api.ProfileMissionEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `HomeFragment$$SlyBinder` internal constructor(fragment: HomeFragment, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * Weak, so the binder does not keep a destroyed fragment alive; messages after that are
     * dropped.
     */
    private val target: WeakReference<HomeFragment> = WeakReference(fragment)
    private val messageDispatcher = messageDispatcher

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val messages = ArrayList<SlyBridge.MessageDef>()
        messages.add(SlyBridge.MessageDef(ProfileMissionEvent::class.java, true, false, 0L))
        // The me tab posts the loaded missions as MissionInfoUpdateMessage: the same news under another name.
        messages.add(SlyBridge.MessageDef(MissionInfoUpdateMessage::class.java, true, false, 0L))
        return messages
    }

    /**
     * A MissionInfoUpdateMessage is wrapped in a new ProfileMissionEvent built from its
     * missionInfo, so the fragment needs only one handler. Any other object matches no branch and
     * is ignored.
     */
    override fun handlerMessage(msg: Message) {
        val fragment = target.get() ?: return
        when (val event = msg.obj) {
            is ProfileMissionEvent -> fragment.onProfileMissionEvent(event)
            is MissionInfoUpdateMessage -> fragment.onProfileMissionEvent(ProfileMissionEvent(event.missionInfo))
        }
    }
}
