package com.dorvarex.girgir.home.page.match

import com.dorvarex.girgir.home.dynamic.DynamicFragment

/** The 直播 tab of MainActivity: a title-only page like the 动态 tab. */
class MatchRoomFragment : DynamicFragment("直播", "MatchRoomFragment")
