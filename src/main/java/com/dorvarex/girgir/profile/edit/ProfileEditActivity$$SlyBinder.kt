/*
 * Routes Sly messages to a ProfileEditActivity. messages() declares the one message type it wants,
 * and handlerMessage forwards each matching Message to the activity's onUserInfoUpdateEvent. Once
 * the activity has been collected, messages are dropped.
 */
package com.dorvarex.girgir.profile.edit

import android.os.Message
import com.dorvarex.girgir.profile.api.UserInfoUpdateEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference
import java.util.ArrayList

/** Hands UserInfoUpdateEvent to the profile page, held only through a WeakReference. */
class `ProfileEditActivity$$SlyBinder`(activity: ProfileEditActivity, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target = WeakReference(activity)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val list = ArrayList<SlyBridge.MessageDef>()
        list.add(SlyBridge.MessageDef(UserInfoUpdateEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(message: Message) {
        // A Message whose obj is not a UserInfoUpdateEvent is ignored, and so is one whose target
        // is gone.
        val event = message.obj as? UserInfoUpdateEvent ?: return
        target.get()?.onUserInfoUpdateEvent(event)
    }
}
