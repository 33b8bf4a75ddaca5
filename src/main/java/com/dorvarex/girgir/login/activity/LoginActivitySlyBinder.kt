/*
 * Connects Sly to LoginActivity. messages() declares a single PrivacyAgreedEvent subscription, and
 * handlerMessage forwards matching message objects to onPrivacyConfirmAndHdidChangeEvent.
 */
package com.dorvarex.girgir.login.activity

import android.os.Message
import com.dorvarex.girgir.login.been.PrivacyAgreedEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

open class `LoginActivity$$SlyBinder` internal constructor(activity: LoginActivity, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Weak reference, so the binder does not keep the activity alive. Messages that arrive after
     * it is collected are dropped.
     */
    private val target: WeakReference<LoginActivity> = WeakReference<LoginActivity>(activity)

    override fun messages(): kotlin.collections.ArrayList<SlyBridge.MessageDef> {
        val messageArrayList = ArrayList<SlyBridge.MessageDef>()
        messageArrayList.add(SlyBridge.MessageDef(PrivacyAgreedEvent::class.java, true, false, 0L))
        return messageArrayList
    }

    override fun handlerMessage(message: Message) {
        val activity = target.get() ?: return
        if(message.obj is PrivacyAgreedEvent){
            activity.onPrivacyConfirmAndHdidChangeEvent(message.obj as PrivacyAgreedEvent)
        }
    }
}
