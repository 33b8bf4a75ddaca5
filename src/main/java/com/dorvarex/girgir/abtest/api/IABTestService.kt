package com.dorvarex.girgir.abtest.api

/**
 * The app's AB tests: starts the AB-test client and reads the experiments the user is in.
 */
interface IABTestService {
    fun init()

    /** The home tab to open first: ROOM_LIST for users in the new group of the main-tab test, else ONLINE. */
    fun getMainPageShowTabEvent(): MainTab
}
