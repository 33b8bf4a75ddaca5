package com.dorvarex.girgir.game

/** Maps the game_type of the server's game unicast: 1 = rock-paper-scissors (bag shear), 2 = dice. */
object GameTypeMapper {
    const val TYPE_BAG_SHEAR = 1
    const val TYPE_DICE = 2

    fun toGameType(type: Int): GameType = if (type == TYPE_BAG_SHEAR) GameType.BAG_SHEAR else GameType.DICE

    fun toServerType(type: GameType): Int = if (type == GameType.BAG_SHEAR) TYPE_BAG_SHEAR else TYPE_DICE
}
