/*
 * Singleton that starts games built by GameFactory and turns game-content unicast messages into
 * listener callbacks and stored records. register subscribes it to the Sly bus, whose Unicast
 * messages reach gameUnicastEvent; unregister unsubscribes and clears the records. Each matching
 * message is parsed, passed to every listener unless its content is empty, and then recorded.
 */
package com.dorvarex.girgir.game

import android.text.TextUtils
import com.girgir.proto.nano.FindYouYrpcNotice
import com.dorvarex.girgir.game.games.GameBase
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.Unicast

object GameCenter {
    private const val TAG = "GameCenter"
    private val listeners = mutableListOf<GameNotifyListener>()
    /**
     * Filled only by addGameRecord, one entry per received message; emptied by clearGameRecords
     * and unregister.
     */
    internal val gameRecords = mutableListOf<GameBase>()

    interface GameNotifyListener {
        fun onGameStart(game: IGame?)
        fun onGameEnd(game: IGame?)
        fun onGameError()
        fun onGameResult(senderUid: Long, recvUid:Long, type: GameType,gameResult: String)
    }


    fun register() {
        Sly.subscribe(this)
    }

    fun unregister() {
        Sly.unSubscribe(this)
        clearGameRecords()
    }

    fun startGame(sendUid:Long, recvUid:Long, type: GameType): GameBase? {
        val create = GameFactory.create(type)
        if (create == null) {
            KLog.i(TAG, "get a null game, ignored.")
            return null
        }
        // The game is returned before the start result is known; listeners hear onGameStart only
        // on success, and a failure is dropped.
        create.start(sendUid, recvUid) { success, _: String ->
            if (success) {
                notifyGameStart(create)
            }
        }
        return create
    }

    fun clearGameRecords() {
        KLog.i(TAG, "cleanGameRecords")
        gameRecords.clear()
    }

    fun addListener(l: GameNotifyListener) {
        // There is no duplicate check, so a listener added twice is notified twice.
        listeners.add(l)
    }

    fun removeListener(l: GameNotifyListener) {
        listeners.remove(l)
    }

    /**
     * Builds a fresh game object for each record; records are kept even when the result string is
     * empty.
     */
    internal fun addGameRecord(sendUid: Long, recvUid: Long, type: GameType, gameResult: String) {
        val gameBase = GameFactory.create(type)
        if (gameBase == null) {
            KLog.i(TAG, "addGameRecord with null game, ignored.")
            return
        }
        gameBase.setSendUid(sendUid)
        gameBase.setRecvUid(recvUid)
        gameBase.setGameResult(gameResult)
        gameBase.setSendUid(sendUid)
        gameRecords.add(gameBase)
        KLog.i(TAG, "game records = $gameRecords")
    }

    private fun notifyGameResult(sendUid: Long, recvUid:Long, gameType: GameType, result: String) {
        if (TextUtils.isEmpty(result)) {
            KLog.i(TAG, "game result is not allowed. result = $result. ")
            return
        }
        for (listener in listeners) {
            listener.onGameResult(sendUid, recvUid, gameType, result)
        }
    }

    private fun notifyGameStart(game: IGame?) {
        for (listener in listeners) {
            listener.onGameStart(game)
        }
    }

    @MessageBinding
    fun gameUnicastEvent(event: Unicast) {
        KLog.i(TAG, "gameUnicastEvent. $event")
        // Both the server name and the function name must match; every other unicast is ignored.
        if (event.serverName == "love100Notice" && event.funcName == "diceAndMoraGameContentUniCast") {
            val unicastEvent = FindYouYrpcNotice.DiceAndMoraGameContentUniCast.parseFrom(event.message)
            if (unicastEvent != null) {
                val gameType = GameTypeMapper.toGameType(unicastEvent.gameType)
                val sendUid = unicastEvent.sendUid
                val recvUid = unicastEvent.recvUid
                val gameResult = unicastEvent.gameContent
                // Listeners run before the record is added, so a listener reading gameRecords
                // inside onGameResult does not yet see this message.
                notifyGameResult(sendUid,recvUid, gameType, gameResult)
                addGameRecord(sendUid,recvUid, gameType, gameResult)
            }
        }
    }


}
