package com.dorvarex.girgir.profile.api

/** Follow relations; clearCache drops what was cached for the previous login. */
interface IFollowService {
    fun clearCache()
}
