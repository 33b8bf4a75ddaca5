package com.dorvarex.girgir.usercard

import com.dorvarex.girgir.core.IBaseApi

/** The room's user card: a user's profile card shown over the room. */
interface IUserCard : IBaseApi {
    fun showUserCard(uid: Long, hiidoType: Int)
}
