package com.dorvarex.girgir.game

/**
 * The built-in mini games. [value] is the jump url a game entry carries; an entry whose url equals it
 * is played in place instead of being opened.
 */
enum class GameType(@get:JvmName("value") val value: String) {
    BAG_SHEAR("girgir://game/bagShear"),
    DICE("girgir://game/dice");

    fun getValue(): String = value
}
