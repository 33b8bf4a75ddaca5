package com.dorvarex.girgir.abtest.mainheartbeat

import com.duowan.mobile.main.kinds.Kind

/** Recommend-list style split (findyout_main_recom_heart_beat_sylte): ordinary or heartbeat rows. */
abstract class MainRecomStyleText : Kind

class MainRecomOrdinaryStyle : MainRecomStyleText()

class MainRecomHeartBeatStyle : MainRecomStyleText()
