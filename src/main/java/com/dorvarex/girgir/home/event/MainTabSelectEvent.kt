package com.dorvarex.girgir.home.event

/** Asks MainActivity to select a tab: "home", "live", "dynamic", "im" or "personal". */
class MainTabSelectEvent(val tabName: String)
