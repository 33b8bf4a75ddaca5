package com.dorvarex.girgir.abtest.impl

import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.abtest.api.MainTab
import com.dorvarex.girgir.abtest.api.event.ABTestInitedEvent
import com.yy.abtest.ExperimentClientHolder
import tv.athena.auth.api.AuthModel
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

/**
 * Starts the shared AB-test client with the app key and the signed-in uid, then tells the home page.
 */
class ABTestServiceImpl : IABTestService {
    override fun init() {
        val client = ExperimentClientHolder.getClient()
        if (client.isInited) {
            client.setUid(AuthModel.getUid())
        } else {
            client.init(AppContext.getContext(), APP_KEY, AuthModel.getUid())
        }
        KLog.i(TAG, "init inited: ${client.isInited}")
        Sly.postMessage(ABTestInitedEvent(client.isInited))
    }

    override fun getMainPageShowTabEvent(): MainTab {
        // The wrapper registers the contrast group as value 0 and the new (room list) group as value 1.
        return when (ExperimentClientHolder.getLayerTest().getLayerValue(MAIN_TAB_LAYER, "0")) {
            "1" -> MainTab.ROOM_LIST
            else -> MainTab.ONLINE
        }
    }

    companion object {
        private const val TAG = "ABTestServiceImpl"
        private const val APP_KEY = "honeyloveandroid"
        private const val MAIN_TAB_LAYER = "findyou_main_tab_random_event"
    }
}
