package com.dorvarex.girgir.framework.util

/** Memory-leak watch, switched on by the debug setting "LEAK_CANARY_SWITCH". */
interface ILeak {
    fun config()
}
