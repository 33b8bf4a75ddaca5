package com.dorvarex.girgir.login.event

import tv.athena.core.sly.SlyMessage

/** The EULA was accepted from a prompt that wants to go on with [action] ("eula_action_phone", "eula_action_wechat"). */
class EulaActionEvent(private val action: String) : SlyMessage {
    fun getAction(): String = action
}
