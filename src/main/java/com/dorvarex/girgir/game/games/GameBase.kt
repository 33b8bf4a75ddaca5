/*
 * Play logic shared by the mini games. start records both users, picks a result at random from the
 * subclass's outcomes and sends it in one request. The callback gets that result whether the
 * request succeeds or fails. A subclass only supplies its outcomes and its type, and
 * GameTypeMapper turns the type into the server's game type.
 */
package com.dorvarex.girgir.game.games

import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.game.GameTypeMapper
import com.dorvarex.girgir.game.IGame
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouYrpcNotice
import kotlin.random.Random
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * A round of a mini game: who sent it to whom and its result, drawn from [outcomes] when played and sent to the
 * server (love100.sendDiceAndMoraGame), which relays it to both users as love100Notice.diceAndMoraGameContentUniCast.
 */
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
        // Random.nextInt(size) returns 0 until size, so every outcome is equally likely. For dice,
        // a draw of 3 picks "4".
        setGameResult(outcomes[Random.nextInt(outcomes.size)])
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "love100"
            functionName = "sendDiceAndMoraGame"
            reqParam = FindYouYrpcNotice.SendDiceAndMoraGameReq().apply {
                gameType = GameTypeMapper.toServerType(type())
                // On the left is the request's field. On the right is start's parameter, which
                // Kotlin resolves before the receiver's member.
                this.recvUid = recvUid
                gameContent = gameResult
            }
        }, object : ProtocolService.CallBack<FindYouYrpcNotice.SendDiceAndMoraGameResp> {
            override fun get() = FindYouYrpcNotice.SendDiceAndMoraGameResp()

            override fun onMessageSuccess(response: MessageResponse<FindYouYrpcNotice.SendDiceAndMoraGameResp>) {
                // Only code 0 counts as played. The drawn result is passed in both cases, so
                // callers must check the flag before using it.
                callback(response.message.code == 0, gameResult)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                callback(false, gameResult)
            }
        })
    }

    override fun toString() = "${type()}(sendUid=$sendUid, recvUid=$recvUid, result=$gameResult)"
}

class DiceGame : GameBase() {
    /**
     * The strings "1" to "6", the form GameResultHelper parses back into a dice face.
     */
    override val outcomes = listOf("1", "2", "3", "4", "5", "6")
    override fun type() = GameType.DICE
}

class BagShearGame : GameBase() {
    companion object {
        const val ROCK = "rock"
        const val SCISSORS = "scissors"
        const val PAPER = "paper"
    }

    /**
     * GameResultHelper compares against these same constants to choose the gesture icon.
     */
    override val outcomes = listOf(ROCK, SCISSORS, PAPER)
    override fun type() = GameType.BAG_SHEAR
}
