package com.dorvarex.girgir.faceidentify

import com.girgir.proto.nano.GirgirUser

/** The review result of the user's face identification, as the server pushed it. */
class IdentifyResultEvent(val data: GirgirUser.IdentificationResultUnicast)
