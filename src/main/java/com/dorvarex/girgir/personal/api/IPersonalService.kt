package com.dorvarex.girgir.personal.api

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yy.spf.proto.nano.SpfMission

/**
 * The "me" module: its home tab page and the personal missions.
 */
interface IPersonalService {
    /** Registers the module's H5 addresses for the current environment. */
    fun addUrlProvider()

    fun getMe(): Fragment?

    fun getMeFragmentTag(): String?

    fun completeRealPersonMissionReq()

    /** The logged-in user's personal-data missions as last loaded, null before. */
    fun getPersonalDataMission(): SpfMission.QueryPersonaldataMissionResp?

    /** Opens the profile editor on [item] (e.g. "avatar"); [from] and [source] say where from, for the stats. */
    fun gotoProfileEditor(activity: FragmentActivity, from: String, item: String, source: String)
}
