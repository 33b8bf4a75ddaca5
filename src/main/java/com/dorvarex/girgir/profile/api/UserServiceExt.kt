package com.dorvarex.girgir.profile.api

import com.girgir.proto.nano.GirgirUser

/** The signed-in user's info, as the pay and chat pages read it. */
val IUserService.currentUserInfo: GirgirUser.UserInfo?
    get() = getCurrentUserInfo()
