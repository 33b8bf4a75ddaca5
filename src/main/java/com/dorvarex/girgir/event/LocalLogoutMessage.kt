package com.dorvarex.girgir.event

import tv.athena.core.sly.SlyMessage

/** Posted when the user logs out on this device. */
class LocalLogoutMessage : SlyMessage
