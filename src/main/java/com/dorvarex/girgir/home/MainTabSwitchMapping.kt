package com.dorvarex.girgir.home

import com.dorvarex.girgir.abtest.api.MainTab

object MainTabSwitchMapping {

    // Branch number per MainTab ordinal; 0 marks tabs without a branch
    @JvmField
    val `$EnumSwitchMapping$0` = IntArray(MainTab.values().size)

    /**
     * Slots are found by ordinal when this loads, so ONLINE maps to 1 and ROOM_LIST to 2 whatever
     * their enum order; all other tabs stay 0.
     */
    init {
        `$EnumSwitchMapping$0`[MainTab.ONLINE.ordinal] = 1
        `$EnumSwitchMapping$0`[MainTab.ROOM_LIST.ordinal] = 2
    }
}
