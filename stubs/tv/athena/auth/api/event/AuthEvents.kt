// Stand-in for the tv.athena auth SDK API: the bus events it posts through Sly.
package tv.athena.auth.api.event

import tv.athena.core.sly.SlyMessage

class LoginSuccessEvent(val uid: Long, private val autoLogin: Boolean) : SlyMessage {
    fun isAutoLogin(): Boolean = autoLogin
}

class LogoutEvent(val uid: Long) : SlyMessage

class KickOutEvent(val uid: Long, val code: Int, val description: String) : SlyMessage
