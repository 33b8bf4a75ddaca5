package com.dorvarex.girgir.profile.api

import com.yy.spf.proto.nano.SpfMission

/** Sly message: the personal-data missions as last loaded; the home tab's face-identify tip follows it. */
class ProfileMissionEvent(private val missionInfo: SpfMission.QueryPersonaldataMissionResp?) {
    fun getMissionInfo(): SpfMission.QueryPersonaldataMissionResp? = missionInfo
}
