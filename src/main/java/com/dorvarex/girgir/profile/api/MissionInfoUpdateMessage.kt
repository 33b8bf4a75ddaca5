package com.dorvarex.girgir.profile.api

import com.yy.spf.proto.nano.SpfMission

/** Sly message: the personal-data missions were (re)loaded. */
class MissionInfoUpdateMessage(val missionInfo: SpfMission.QueryPersonaldataMissionResp)
