package com.dorvarex.girgir.faceidentify.api

/**
 * Real-person (face) verification.
 */
interface IFaceIdentifyService {
    fun init()

    /** Where the verification page was opened from. */
    enum class From {
        HOME,
        ME
    }
}
