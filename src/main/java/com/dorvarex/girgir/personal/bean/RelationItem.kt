package com.dorvarex.girgir.personal.bean

import com.girgir.proto.nano.GirgirUser

/** One row of the relationship lists: the other user. */
class RelationItem(val userInfo: GirgirUser.UserInfo)
