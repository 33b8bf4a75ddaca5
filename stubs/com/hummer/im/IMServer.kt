// Stand-in for the Hummer IM server: an in-process message router. It keeps every message it routes,
// hands those for the user whose channel is open (HMR) to that channel and keeps the others until
// their receiver opens. deliver() puts in a message as another user, as that user's client would. A message
// between two users of whom either blocked the other (the backend's block relation) is refused.
package com.hummer.im

import com.yy.platform.baseservice.backend.LinkMicServer
import java.util.UUID

object IMServer {

    private val messages = ArrayList<HMR.Message>()
    private val inbox = HashMap<Long, MutableList<HMR.Message>>()

    /** Delivers [content] from [fromUid] to [toUid] and returns the message. */
    @JvmStatic
    fun deliver(fromUid: Long, toUid: Long, content: HMR.Content): HMR.Message =
        HMR.Message(UUID.randomUUID().toString(), fromUid, toUid, content, System.currentTimeMillis()).also { route(it) }

    @JvmStatic
    fun deliverText(fromUid: Long, toUid: Long, text: String): HMR.Message = deliver(fromUid, toUid, HMR.Content.Text(text))

    /** The messages [fromUid] sent to [toUid], oldest first. */
    @JvmStatic
    @Synchronized
    fun sent(fromUid: Long, toUid: Long): List<HMR.Message> = messages.filter { it.sender == fromUid && it.receiver == toUid }

    /** Routes [message]; false (refused, not kept) when its sender or receiver blocked the other. */
    internal fun route(message: HMR.Message): Boolean {
        if (LinkMicServer.blockedEither(message.sender, message.receiver)) return false
        synchronized(this) {
            messages.add(message)
            if (HMR.getMe() != message.receiver) {
                inbox.getOrPut(message.receiver) { ArrayList() }.add(message)
                return true
            }
        }
        HMR.deliver(message)
        return true
    }

    @Synchronized
    internal fun takeInbox(uid: Long): List<HMR.Message> = inbox.remove(uid).orEmpty()

    @JvmStatic
    @Synchronized
    fun clear() {
        messages.clear()
        inbox.clear()
    }
}
