/*
 * Routes Sly messages to LoginMainPageFragment: messages() declares the four event types to
 * receive, and handlerMessage checks the runtime type of msg.obj and calls the matching
 * @MessageBinding method. The fragment is held weakly, so once it has been collected, incoming
 * messages are ignored.
 */
package com.dorvarex.girgir.login.fragment

import android.os.Message

import com.dorvarex.girgir.framework.messages.NetworkConnectEvent
import com.dorvarex.girgir.login.activity.PrivacySelectEvent
import com.dorvarex.girgir.login.been.PreLoginSucEvent
import com.dorvarex.girgir.login.event.EulaActionEvent

import java.lang.ref.WeakReference

import tv.athena.core.sly.SlyBridge

/**
 * LoginMainPageFragment's Sly-Binder class.
 */
class `LoginMainPageFragment$$SlyBinder` internal constructor(target: LoginMainPageFragment, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * A weak reference, so this handler does not keep the fragment or its view alive.
     */
    private val target = WeakReference(target)

    private val messageDispatcher = messageDispatcher

    override fun messages() = ArrayList<SlyBridge.MessageDef>().apply {
        add(SlyBridge.MessageDef(PreLoginSucEvent::class.java, true, false, 0L))
        add(SlyBridge.MessageDef(EulaActionEvent::class.java, true, false, 0L))
        add(SlyBridge.MessageDef(PrivacySelectEvent::class.java, true, false, 0L))
        add(SlyBridge.MessageDef(NetworkConnectEvent::class.java, true, false, 0L))
    }

    override fun handlerMessage(msg: Message) {
        // When the reference is cleared, the message is dropped without any call.
        target.get()?.apply {
            val event = msg.obj
            if (event is PreLoginSucEvent) {
                preLoginSucEvent(event)
            }
            if (event is EulaActionEvent) {
                channelEvent(event)
            }
            if (event is PrivacySelectEvent) {
                onUpdatePrivicySelectEvent(event)
            }
            if (event is NetworkConnectEvent) {
                networkConnect(event)
            }
        }
    }

}
