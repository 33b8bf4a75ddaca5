// Stand-in for the Hummer IM SDK's com.hummer.im.Error: the code and text of a failed IM call.
package com.hummer.im

class Error(val code: Int, val desc: String) {

    override fun toString(): String = "Error($code, $desc)"

    companion object {
        /** The channel is not open (no user logged in, or closed). */
        const val NOT_OPENED = 1003
        /** The receiver is no valid user. */
        const val BAD_RECEIVER = 1004
        /** Either user blocked the other. */
        const val BLOCKED = 1005
    }
}
