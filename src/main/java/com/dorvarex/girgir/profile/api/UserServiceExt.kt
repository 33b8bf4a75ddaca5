package com.dorvarex.girgir.profile.api

import com.girgir.proto.nano.GirgirUser

/** The signed-in user's info, as the pay and chat pages read it. */
val IUserService.currentUserInfo: GirgirUser.UserInfo?
    get() = getCurrentUserInfo()

/** Whether the signed-in user is male (gender 1); null before the user's info is known. */
fun IUserService.currentIsMale(): Boolean? = getCurrentUserInfo()?.let { it.gender == 1 }
