package com.dorvarex.girgir.im.impl

/**
 * Who hides their online status from the current user: a user whose user status says so
 * (USER_STATUS_INVISIBLE), or one set with setInvisible.
 */
object InvisibleManager {

    const val USER_STATUS_INVISIBLE = 2

    private val hidden = HashSet<Long>()

    @Synchronized
    fun setInvisible(uid: Long, invisible: Boolean) {
        if (invisible) hidden.add(uid) else hidden.remove(uid)
    }

    @Synchronized
    fun isInvisible(uid: Long): Boolean = uid in hidden

    fun isInvisible(uid: Long, userStatus: Int): Boolean = userStatus == USER_STATUS_INVISIBLE || isInvisible(uid)
}
