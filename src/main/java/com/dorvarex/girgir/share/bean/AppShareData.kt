/*
 * Pairs a user's profile with an intimacy score and a mutable pressed flag.
 */
package com.dorvarex.girgir.share.bean

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class AppShareData
(val userInfo: GirgirUser.UserInfo, val intimacy: Long, var pressed: Boolean = false)
