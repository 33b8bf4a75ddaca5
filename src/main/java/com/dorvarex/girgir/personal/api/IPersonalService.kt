package com.dorvarex.girgir.personal.api

import androidx.fragment.app.Fragment

/**
 * The "me" module: its home tab page and the personal missions.
 */
interface IPersonalService {
    /** Registers the module's H5 addresses for the current environment. */
    fun addUrlProvider()

    fun getMe(): Fragment?

    fun getMeFragmentTag(): String?

    fun completeRealPersonMissionReq()
}
