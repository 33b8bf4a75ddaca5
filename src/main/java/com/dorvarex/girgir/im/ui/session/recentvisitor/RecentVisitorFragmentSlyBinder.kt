/*
 * Connects Sly messages to a RecentVisitorFragment. messages() declares the three event types the
 * fragment handles. handlerMessage dispatches each incoming Message to the matching fragment
 * method, chosen by the runtime type of msg.obj. The fragment is held only through a
 * WeakReference, so once it has been garbage-collected, incoming messages are dropped.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.os.Message
import com.dorvarex.girgir.im.data.event.InvisibleEvent
import com.dorvarex.girgir.profile.api.UserInfoUpdateEvent
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

class `RecentVisitorFragment$$SlyBinder` internal constructor(
        fragment: RecentVisitorFragment,
        private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

        private val target = WeakReference(fragment)

        override fun messages(): ArrayList<SlyBridge.MessageDef> {
                val result = ArrayList<SlyBridge.MessageDef>()
                result.add(SlyBridge.MessageDef(VipChangeEvent::class.java, true, false, 0L))
                result.add(SlyBridge.MessageDef(UserInfoUpdateEvent::class.java, true, false, 0L))
                result.add(SlyBridge.MessageDef(InvisibleEvent::class.java, true, false, 0L))
                return result
        }

        override fun handlerMessage(msg: Message) {
                // Returns without dispatching when the fragment has already been collected.
                val it = target.get() ?: return
                if (msg.obj is VipChangeEvent) {
                        it.onVipChangeEvent(msg.obj as VipChangeEvent)
                }
                if (msg.obj is UserInfoUpdateEvent) {
                        it.onUserInfoUpdateEvent(msg.obj as UserInfoUpdateEvent)
                }
                if (msg.obj is InvisibleEvent) {
                        it.handlerInvisibleEvent(msg.obj as InvisibleEvent)
                }
        }
}
