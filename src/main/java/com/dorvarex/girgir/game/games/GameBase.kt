package com.dorvarex.girgir.game.games

import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.game.IGame
import kotlin.random.Random

/** A round of a mini game: who sent it to whom and its result, drawn from [outcomes] when played. */
abstract class GameBase : IGame {
    private var mSendUid = 0L
    private var mRecvUid = 0L
    private var mGameResult = ""

    val sendUid: Long get() = mSendUid
    val recvUid: Long get() = mRecvUid
    val gameResult: String get() = mGameResult

    protected abstract val outcomes: List<String>

    fun setSendUid(uid: Long) { mSendUid = uid }

    fun setRecvUid(uid: Long) { mRecvUid = uid }

    fun setGameResult(result: String) { mGameResult = result }

    override fun start(sendUid: Long, recvUid: Long, callback: (Boolean, String) -> Unit) {
        setSendUid(sendUid)
        setRecvUid(recvUid)
        setGameResult(outcomes[Random.nextInt(outcomes.size)])
        callback(true, gameResult)
    }

    override fun toString() = "${type()}(sendUid=$sendUid, recvUid=$recvUid, result=$gameResult)"
}

class DiceGame : GameBase() {
    override val outcomes = listOf("1", "2", "3", "4", "5", "6")
    override fun type() = GameType.DICE
}

class BagShearGame : GameBase() {
    companion object {
        const val ROCK = "rock"
        const val SCISSORS = "scissors"
        const val PAPER = "paper"
    }

    override val outcomes = listOf(ROCK, SCISSORS, PAPER)
    override fun type() = GameType.BAG_SHEAR
}
