/*
 * Connects UserRepository to SlyBridge. messages() declares the six event classes that this binder
 * accepts. handlerMessage checks message.obj against each of those classes and calls the matching
 * repository handler.
 */
package com.dorvarex.girgir.repository

import android.os.Message
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.LoginBindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import com.dorvarex.girgir.login.been.UnBindThirdPartSuccessEvent
import java.lang.ref.WeakReference
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

/** Routes SlyBridge messages to the matching UserRepository handlers. */
class `UserRepository$$SlyBinder`(repository: UserRepository?, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Held weakly, so this binder does not keep the repository reachable.
     */
    private val target: WeakReference<UserRepository?> = WeakReference(repository)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        // A new list is built on every call, in the same order as the checks in handlerMessage.
        val messages = ArrayList<SlyBridge.MessageDef>()
        messages.add(SlyBridge.MessageDef(LoginBindPhoneSuccessEvent::class.java, true, false, 0))
        messages.add(SlyBridge.MessageDef(LoginSuccessEvent::class.java, true, false, 0))
        messages.add(SlyBridge.MessageDef(BindPhoneSuccessEvent::class.java, true, false, 0))
        messages.add(SlyBridge.MessageDef(OneKeyBindEvent::class.java, true, false, 0))
        messages.add(SlyBridge.MessageDef(UnBindThirdPartSuccessEvent::class.java, true, false, 0))
        // Unlike the other five registrations, Unicast passes false as the second argument.
        messages.add(SlyBridge.MessageDef(Unicast::class.java, false, false, 0))
        return messages
    }

    /**
     * The checks are separate ifs rather than else-ifs, so an object that is an instance of
     * several listed types reaches each matching handler. An obj of any unlisted type is ignored.
     */
    override fun handlerMessage(message: Message) {
        // Returns without doing anything once the repository has been collected, or when null was
        // passed to the constructor.
        val repository = this.target.get() ?: return

        if (message.obj is LoginBindPhoneSuccessEvent) {
            repository.onLoginBindPhoneSuccessEvent(message.obj as LoginBindPhoneSuccessEvent)
        }

        if (message.obj is LoginSuccessEvent) {
            repository.onLoginSuccessEvent(message.obj as LoginSuccessEvent)
        }

        if (message.obj is BindPhoneSuccessEvent) {
            repository.onBindPhoneSuccessEvent(message.obj as BindPhoneSuccessEvent)
        }

        if (message.obj is OneKeyBindEvent) {
            repository.onOneKeyBindEvent(message.obj as OneKeyBindEvent)
        }

        if (message.obj is UnBindThirdPartSuccessEvent) {
            repository.onUnBindThirdPartSuccessEvent(message.obj as UnBindThirdPartSuccessEvent)
        }

        if (message.obj is Unicast) {
            // Every Unicast goes to onUpdateUserInfoEvent, whatever it carries.
            repository.onUpdateUserInfoEvent(message.obj as Unicast)
        }
    }
}
