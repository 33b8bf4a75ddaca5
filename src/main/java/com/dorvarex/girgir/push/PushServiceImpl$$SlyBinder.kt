/*
 * Connects a PushServiceImpl to Sly messages. messages() declares LoginSuccessEvent and
 * LogoutEvent, and handlerMessage forwards each one to loginSuccess or logout. The service is held
 * weakly, so once it is collected every message is dropped.
 */
package com.dorvarex.girgir.push

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.SlyBridge

open class `PushServiceImpl$$SlyBinder` internal constructor(
        service: PushServiceImpl,
        slyDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target: WeakReference<PushServiceImpl> = WeakReference(service)
    private val messageDispatcher: SlyBridge = slyDispatcher

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val __slyBinder_results = ArrayList<SlyBridge.MessageDef>()
        __slyBinder_results.add(SlyBridge.MessageDef(LoginSuccessEvent::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(LogoutEvent::class.java, true, false, 0))
        return __slyBinder_results
    }

    override fun handlerMessage(msg: Message) {
        // The receiver is looked up once per message, and a cleared reference ends handling right
        // here.
        val msgReceiver = target.get() ?: return
        if (msg.obj is LoginSuccessEvent) {
            msgReceiver.loginSuccess(msg.obj as LoginSuccessEvent)
        }
        if (msg.obj is LogoutEvent) {
            msgReceiver.logout(msg.obj as LogoutEvent)
        }
    }
}
