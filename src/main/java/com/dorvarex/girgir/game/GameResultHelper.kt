/*
 * Turns the result string of a played round into the drawable id shown for it.
 */
package com.dorvarex.girgir.game

import com.dorvarex.girgir.game.games.BagShearGame
import com.jxenternet.honeylove.R

/** The icon of a game result: the dice face ("1".."6") or the gesture of rock-paper-scissors. */
object GameResultHelper {
    private val diceIcons = intArrayOf(R.drawable.game_dice_1, R.drawable.game_dice_2, R.drawable.game_dice_3,
        R.drawable.game_dice_4, R.drawable.game_dice_5, R.drawable.game_dice_6)

    fun getResultIcon(type: GameType, result: String): Int = when (type) {
        // Results are clamped to a valid face. For example, "6" gives index 5, "9" also gives the
        // six, and a non-number such as "x" falls back to the one.
        GameType.DICE -> diceIcons[((result.toIntOrNull() ?: 1) - 1).coerceIn(0, 5)]
        GameType.BAG_SHEAR -> when (result) {
            BagShearGame.ROCK -> R.drawable.game_mora_rock
            BagShearGame.SCISSORS -> R.drawable.game_mora_scissors
            else -> R.drawable.game_mora_paper
        }
    }
}
