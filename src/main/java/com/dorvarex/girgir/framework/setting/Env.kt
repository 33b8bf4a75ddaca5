package com.dorvarex.girgir.framework.setting

/** Server environment the app talks to. */
enum class Env(val value: Int) {
    PRODUCT(0),
    TEST(1),
    DEV(2);

    companion object {
        fun of(value: Int): Env = values().firstOrNull { it.value == value } ?: PRODUCT
    }
}
