package com.dorvarex.girgir.feedback

/**
 * One failure to attach to the next feedback: its type, result code and reason.
 */
data class ExtendFeedbackPack(val type: Int, val code: Int, val reason: String) {
    companion object {
        val instance = this

        fun defaultType(): Int = 0

        fun payFailType(): Int = 1
    }
}
