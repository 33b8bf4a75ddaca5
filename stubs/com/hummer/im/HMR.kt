// Stand-in for the Hummer IM SDK (com.hummer.im.HMR): the IM channel of the logged-in user. open() and
// close() move the state as the SDK does; sendMessage() hands a message to the in-process IM server
// (IMServer), and the messages the server routes to the open user reach the message listeners on
// the main thread, those kept while the channel was closed as soon as it opens.
package com.hummer.im

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

object HMR {

    enum class State { Closed, Opening, Opened, Closing }

    /** What a message carries: plain text, or a typed payload the app encodes itself. */
    sealed class Content {
        class Text(val text: String) : Content()
        class Custom(val type: String, val data: ByteArray) : Content()
    }

    class Message(val uuid: String, val sender: Long, val receiver: Long, val content: Content, val timestamp: Long)

    interface MessageListener {
        fun onMessageReceived(message: Message)
    }

    @Volatile
    private var state = State.Closed

    @Volatile
    private var uid = 0L

    private val listeners = CopyOnWriteArrayList<MessageListener>()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getState(): State = state

    /** Uid of the open channel, 0 when closed. */
    @JvmStatic
    fun getMe(): Long = if (state == State.Opened) uid else 0L

    /** Opens the channel of [uid] (a uid <= 0 is refused) and then calls [completion] with the result. */
    @JvmStatic
    fun open(uid: Long, completion: (Boolean) -> Unit) {
        if (uid <= 0) {
            completion(false)
            return
        }
        if (state == State.Opened && this.uid == uid) {
            completion(true)
            return
        }
        state = State.Opening
        this.uid = uid
        state = State.Opened
        completion(true)
        IMServer.takeInbox(uid).forEach { deliver(it) }
    }

    @JvmStatic
    fun close() {
        if (state == State.Closed) return
        state = State.Closing
        uid = 0L
        state = State.Closed
    }

    @JvmStatic
    fun addMessageListener(listener: MessageListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    @JvmStatic
    fun removeMessageListener(listener: MessageListener) {
        listeners.remove(listener)
    }

    /** Sends [content] to [receiver] under [uuid]; [completion] gets null once the server took it, else the error. */
    @JvmStatic
    fun sendMessage(uuid: String, receiver: Long, content: Content, completion: (Error?) -> Unit) {
        val error = when {
            state != State.Opened -> Error(Error.NOT_OPENED, "channel not opened")
            receiver <= 0 -> Error(Error.BAD_RECEIVER, "bad receiver $receiver")
            !IMServer.route(Message(uuid, uid, receiver, content, System.currentTimeMillis())) -> Error(Error.BLOCKED, "blocked $receiver")
            else -> null
        }
        main.post { completion(error) }
    }

    /** Called by the server for a message to the open user. */
    internal fun deliver(message: Message) {
        main.post { listeners.forEach { it.onMessageReceived(message) } }
    }
}
