package com.dorvarex.girgir.im.ui.chat.keyboard.record

import android.content.Context

/**
 * Which chat the voice recordings belong to: the chat screen sets it once it knows the session, and
 * each recording's file is named after it.
 */
class RecordManager private constructor() {

    var context: Context? = null
        private set

    /** The file-name prefix of this chat's recordings. */
    var source: String = "im"
        private set

    fun init(uid: String, sessionKey: String, context: Context) {
        this.context = context.applicationContext
        source = "im_${uid}_$sessionKey".replace(Regex("[^A-Za-z0-9_]"), "_")
    }

    companion object {
        private val instance = RecordManager()

        @JvmStatic
        fun getInstance(): RecordManager = instance
    }
}
