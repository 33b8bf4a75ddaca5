package com.dorvarex.girgir.framework.bean

/** Posted when the app goes to the background (true) or comes back to the foreground (false). */
class AppBackgroundForegroundEvent(private val background: Boolean) {
    fun isBackground(): Boolean = background

    override fun toString(): String = "AppBackgroundForegroundEvent(background=$background)"
}
