package com.dorvarex.girgir.profile.api

/** Sly message: the profile of [uid] changed (e.g. its remark name), so views showing it reload. */
class UserInfoUpdateEvent(val uid: Long)
