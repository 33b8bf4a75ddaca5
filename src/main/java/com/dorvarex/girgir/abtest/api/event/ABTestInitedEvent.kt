package com.dorvarex.girgir.abtest.api.event

/** Posted once the AB-test client has been started. */
data class ABTestInitedEvent(val isInited: Boolean)
