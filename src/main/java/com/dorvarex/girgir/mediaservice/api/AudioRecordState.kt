package com.dorvarex.girgir.mediaservice.api

/** State of the plain audio recorder (startAudioRecord / stopAudioRecord). */
enum class AudioRecordState {
    IDLE,
    RECORDING,
    STOPPED,
    RELEASED
}

/** A finished recording: the file it was written to, or null when nothing was recorded. */
class AudioRecordFile(val path: String?)
