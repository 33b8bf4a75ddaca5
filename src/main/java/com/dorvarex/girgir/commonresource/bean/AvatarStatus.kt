package com.dorvarex.girgir.commonresource.bean

/**
 * Review states of a user's avatar (UserInfo.avatarStatus).
 */
object AvatarStatus {
    const val PASSED = 0
    const val CHECKING = 1

    fun passedStatus(): Int = PASSED

    fun checkingStatus(): Int = CHECKING
}
