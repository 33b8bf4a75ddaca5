package com.duowan.voice.videochat.link

// Prints the current call stack when a chat is stopped
private object LinkDataSourceStopChatTrace : () -> Unit {
    override fun invoke() {
        // The Throwable is never thrown; it only captures the stack for printing.
        Throwable().printStackTrace()
    }

}
