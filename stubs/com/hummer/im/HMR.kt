// Stand-in for the Hummer IM SDK (com.hummer.im.HMR): the connection state of the IM channel for the
// logged-in user. open() and close() move the state as the SDK does; no server is reached, the
// in-process channel opens at once.
package com.hummer.im

object HMR {

    enum class State { Closed, Opening, Opened, Closing }

    @Volatile
    private var state = State.Closed

    @Volatile
    private var uid = 0L

    @JvmStatic
    fun getState(): State = state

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
    }

    @JvmStatic
    fun close() {
        if (state == State.Closed) return
        state = State.Closing
        uid = 0L
        state = State.Closed
    }
}
