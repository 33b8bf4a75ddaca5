/*
 * Turns a GameType into a new game that has not been played; a null type gives null.
 */
package com.dorvarex.girgir.game

import com.dorvarex.girgir.game.games.BagShearGame
import com.dorvarex.girgir.game.games.DiceGame
import com.dorvarex.girgir.game.games.GameBase

object GameFactory {
    fun create(type: GameType?): GameBase? = when (type) {
        GameType.DICE -> DiceGame()
        GameType.BAG_SHEAR -> BagShearGame()
        else -> null
    }
}
