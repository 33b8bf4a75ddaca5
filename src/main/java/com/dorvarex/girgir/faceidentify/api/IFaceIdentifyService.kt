package com.dorvarex.girgir.faceidentify.api

import android.app.Activity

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

    /** Opens the face verification page. */
    fun toFaceIdentifyPage(activity: Activity?, from: From)
}
