package com.ixnezo.richtextparser.richtext

import android.content.Context

/**
 * The application context the parser resolves resources and dimensions with; set once through init.
 */
class RichTextContextHolder private constructor() {

    class Config(val context: Context)

    private var config: Config? = null

    fun init(config: Config) {
        this.config = Config(config.context.applicationContext ?: config.context)
    }

    companion object {
        val instance = RichTextContextHolder()

        val context: Context
            get() = checkNotNull(instance.config) { "RichTextContextHolder.init was not called" }.context
    }
}
