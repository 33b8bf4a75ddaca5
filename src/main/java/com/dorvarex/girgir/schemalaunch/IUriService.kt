package com.dorvarex.girgir.schemalaunch

/** Opens an in-app link (urigo://...) through the app's routes. */
interface IUriService {
    fun handlerUri(uri: String?, fromPush: Boolean = false)
}
