/*
 * Holds a user's free-message state: uid, optional initial count, whether sent.
 */
package com.dorvarex.girgir.im.data.freemessage

data class FreeMessageStatus(val uid: Long, val initFreeMessageCount: Int?, val hasSent: Boolean)
