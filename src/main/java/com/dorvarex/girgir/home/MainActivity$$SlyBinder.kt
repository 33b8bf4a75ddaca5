/*
 * Delivers SlyBridge messages to a MainActivity that is held only weakly. messages() lists eight
 * event classes. handlerMessage tests msg.obj against each class and calls the activity method for
 * that class. The list and the checks are kept in step by hand, so a new event needs both an entry
 * here and a check below.
 */
package com.dorvarex.girgir.home

import android.os.Message
import com.dorvarex.girgir.abtest.api.event.ABTestInitedEvent
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.home.event.PunishNoticeEvent
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.SlyBridge

open class `MainActivity$$SlyBinder` internal constructor(
        activity: MainActivity,
        slyDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Weak, so the binder does not keep a finished activity in memory.
     */
    private val target: WeakReference<MainActivity> = WeakReference(activity)
    private val messageDispatcher: SlyBridge = slyDispatcher

    /**
     * Each MessageDef here has a matching is-check in handlerMessage, and all eight use the same
     * three extra arguments.
     */
    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val __slyBinder_results = ArrayList<SlyBridge.MessageDef>()
        __slyBinder_results.add(SlyBridge.MessageDef(AppBackgroundForegroundEvent::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(LoginSuccessEvent::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(LogoutEvent::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(KickOutEvent::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(PunishNoticeEvent::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(VipChangeEvent::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(ABTestInitedEvent::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(MainTabSelectEvent::class.java, true, false, 0))
        return __slyBinder_results
    }

    /**
     * The checks are separate ifs, not else-ifs, so an object that is an instance of more than one
     * listed class reaches every matching method.
     */
    override fun handlerMessage(msg: Message) {
        // Once the activity is collected, the message is dropped without a call.
        val msgReceiver = target.get() ?: return
        if (msg.obj is AppBackgroundForegroundEvent) {
            msgReceiver.onAppBackgroundForeground(msg.obj as AppBackgroundForegroundEvent)
        }
        if (msg.obj is LoginSuccessEvent) {
            msgReceiver.onLoginSuccess(msg.obj as LoginSuccessEvent)
        }
        if (msg.obj is LogoutEvent) {
            msgReceiver.onLogoutEvent(msg.obj as LogoutEvent)
        }
        if (msg.obj is KickOutEvent) {
            msgReceiver.onKickOutEvent(msg.obj as KickOutEvent)
        }
        if (msg.obj is PunishNoticeEvent) {
            // A punish notice goes straight to the dialog, not to a generic on-event method.
            msgReceiver.showPunishNoticeDialog(msg.obj as PunishNoticeEvent)
        }
        if (msg.obj is VipChangeEvent) {
            msgReceiver.onVipChangeEvent(msg.obj as VipChangeEvent)
        }
        if (msg.obj is ABTestInitedEvent) {
            msgReceiver.onABTestInitedEvent(msg.obj as ABTestInitedEvent)
        }
        if (msg.obj is MainTabSelectEvent) {
            msgReceiver.onABTestInitedEvent(msg.obj as MainTabSelectEvent)
        }
    }
}
