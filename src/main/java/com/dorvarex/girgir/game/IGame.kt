package com.dorvarex.girgir.game

/** One round of a mini game between a sender and a receiver. */
interface IGame {
    fun type(): GameType

    /** Plays the round; [callback] gets whether it was played and the result. */
    fun start(sendUid: Long, recvUid: Long, callback: (Boolean, String) -> Unit)
}
