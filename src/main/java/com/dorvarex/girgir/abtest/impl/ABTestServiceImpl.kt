package com.dorvarex.girgir.abtest.impl

import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.abtest.api.MainTab
import com.dorvarex.girgir.abtest.api.event.ABTestInitedEvent
import com.dorvarex.girgir.abtest.maintab.MainTabABTest
import com.duowan.mobile.kinds.KindMapSyringeKINDShoneyloveandroidKINDSabtest
import com.duowan.mobile.main.kinds.KindStorage
import com.duowan.mobile.main.kinds.Kinds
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
        // The kinds read each feature's group from the client's layer values.
        Kinds.init(KindStorage { key -> ExperimentClientHolder.getLayerTest().getLayerValue(key, null) },
            KindMapSyringeKINDShoneyloveandroidKINDSabtest())
        KLog.i(TAG, "init inited: ${client.isInited}")
        Sly.postMessage(ABTestInitedEvent(client.isInited))
    }

    override fun getMainPageShowTabEvent(): MainTab {
        // MainTabABTestWrapper picks the layer; before init the contrast tab applies.
        return Kinds.of(MainTabABTest::class.java)?.mainTab ?: MainTab.ONLINE
    }

    companion object {
        private const val TAG = "ABTestServiceImpl"
        private const val APP_KEY = "honeyloveandroid"
    }
}
