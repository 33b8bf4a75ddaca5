/*
 * Dispatches Sly events from chat messages and the IM layer to a ChatFragment: messages declares
 * the eight event classes it wants, and handlerMessage matches the payload's type to call the
 * fragment method for it.
 */
package com.dorvarex.girgir.im.ui.chat

import android.os.Message
import com.dorvarex.girgir.im.data.event.FlippedChatEvent
import com.dorvarex.girgir.im.data.event.HideKeyBoardEvent
import com.dorvarex.girgir.im.data.event.ShowGiftBarEvent
import com.dorvarex.girgir.im.data.event.ShowWebViewDialogEvent
import com.dorvarex.girgir.im.data.event.SpanVideoChatEvent
import com.dorvarex.girgir.im.data.event.SweetKissMsgClickEvent
import com.dorvarex.girgir.im.data.event.WithdrawMsgClickEvent
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `ChatFragment$$SlyBinder` internal constructor(target: ChatFragment, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    /**
     * Held weakly so the subscription never keeps a destroyed fragment alive; handlerMessage
     * returns once it is gone.
     */
    private val target = WeakReference(target)

    /**
     * Every MessageDef here uses the same flags and zero. Each class listed needs a matching
     * branch in handlerMessage, or its events arrive and are dropped.
     */
    override fun messages(): ArrayList<SlyBridge.MessageDef?> = arrayListOf(
        SlyBridge.MessageDef(FlippedChatEvent::class.java, true, false, 0),
        SlyBridge.MessageDef(IMOpenStatusEvent::class.java, true, false, 0),
        SlyBridge.MessageDef(SweetKissMsgClickEvent::class.java, true, false, 0),
        SlyBridge.MessageDef(WithdrawMsgClickEvent::class.java, true, false, 0),
        SlyBridge.MessageDef(ShowWebViewDialogEvent::class.java, true, false, 0),
        SlyBridge.MessageDef(ShowGiftBarEvent::class.java, true, false, 0),
        SlyBridge.MessageDef(HideKeyBoardEvent::class.java, true, false, 0),
        SlyBridge.MessageDef(SpanVideoChatEvent::class.java, true, false, 0)
    )

    override fun handlerMessage(message: Message?) {
        val fragment = target.get() ?: return
        // A null message, or a payload of any other type, matches no branch and does nothing.
        // ShowWebViewDialogEvent and ShowGiftBarEvent both go to showGiftBarByMessage.
        when (val obj = message?.obj) {
            is FlippedChatEvent -> fragment.openFlippedChatEvent(obj)
            is IMOpenStatusEvent -> fragment.onIMOpenEvent(obj)
            is SweetKissMsgClickEvent -> fragment.onSweetKissMsgClickEvent(obj)
            is WithdrawMsgClickEvent -> fragment.onWithdrawMsgClickEvent(obj)
            is ShowWebViewDialogEvent -> fragment.showGiftBarByMessage(obj)
            is ShowGiftBarEvent -> fragment.showGiftBarByMessage(obj)
            is HideKeyBoardEvent -> fragment.hideKeyBoardEvent(obj)
            is SpanVideoChatEvent -> fragment.spanVideoChatEvent(obj)
        }
    }
}
