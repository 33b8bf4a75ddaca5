package com.dorvarex.girgir.mediaservice.api

/** Outcome of starting an audio-to-text recording. */
enum class AudioRecordResult {
    START_SUC,
    FAILED_FOR_PERMISSION_DENIED,
    FAILED
}
