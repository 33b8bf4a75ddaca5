/*
 * Routes Sly messages to SplashViewModel. It declares LoginModuleInitializedEvent as its only
 * message and forwards each such message to loginModuleInitializedEvent.
 */
package com.dorvarex.girgir

import android.os.Message
import com.dorvarex.girgir.login.been.LoginModuleInitializedEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `SplashViewModel$$SlyBinder` internal constructor(model: SplashViewModel, private var messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private var target: WeakReference<SplashViewModel> = WeakReference(model)


    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val events = ArrayList<SlyBridge.MessageDef>()
        events.add(SlyBridge.MessageDef(LoginModuleInitializedEvent::class.java, true, false, 0L))
        return events
    }


    override fun handlerMessage(msg: Message) {

        // The model is held weakly; once it is collected, messages are dropped silently.
        val model = target.get() ?: return

        val msgObject = msg.obj

        // Any other message object is ignored.
        if (msgObject is LoginModuleInitializedEvent) {
            model.loginModuleInitializedEvent(msgObject)
        }
    }


}
