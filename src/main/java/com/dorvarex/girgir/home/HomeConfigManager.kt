/*
 * Caches the home page's tab, room-type and entrance configuration in a process-wide singleton.
 * loadConfig fetches it through BalanceSource and then serves the cached ConfigInfo on later
 * calls. refreshConfig, or forceRefresh, makes it fetch again. On a failed fetch the caller gets
 * whatever configInfo currently holds and configLoaded stays false, so the next call retries the
 * request.
 */
package com.dorvarex.girgir.home

import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.home.bean.ConfigInfo
import com.dorvarex.girgir.home.bean.EntranceInfo
import com.dorvarex.girgir.home.data.source.BalanceSource
import tv.athena.klog.api.KLog
import com.jxenternet.honeylove.R

object HomeConfigManager {

    object RoomType {
        private const val ROOM_FIRST = 1
        private const val ROOM_SECOND = 2
        private const val ROOM_THIRD = 3
    }

    object TabType {
        private const val TAB_FIRST = 0
        private const val TAB_SECOND = 1
        private const val TAB_THIRD = 2

        fun getTabFirst() = TAB_FIRST
        fun getTabSecond() = TAB_SECOND
        fun getTabThird() = TAB_THIRD
    }

    private var configLoaded: Boolean = false
    /**
     * Insertion-ordered map from a TabType value to its display title; only the third tab gets a
     * title, set in init.
     */
    private val tabTitles = LinkedHashMap<Int, String>() //key:tabType, value:tabTitle
    /**
     * Returned before any successful load and after failures: the first and second tabs and no
     * room types.
     */
    private var configInfo = ConfigInfo(
            arrayListOf(
                    TabType.getTabFirst(),
                    TabType.getTabSecond()
            ),
            ArrayList(),
            EntranceInfo("", "")
    )

    init {
        tabTitles[TabType.getTabThird()] = ResUtil.getString(R.string.home_tab_video)
    }


    @DebugLog
    fun refreshConfig() {
        loadConfig(null, true)
    }

    @Synchronized
    fun loadConfig(
            function: ((configInfo: ConfigInfo?) -> Unit)?,
            forceRefresh: Boolean = false
    ) {

        // Cached path: the callback runs synchronously and no request is sent.
        if (configLoaded && !forceRefresh) {
            function?.invoke(configInfo)
            return
        }
        BalanceSource.getConfigInfos(object : IDataCallback<GirgirLiveplay.GetConfigInfosResp> {
            override fun onDataLoaded(result: GirgirLiveplay.GetConfigInfosResp) {
                // The entrance is kept only when the response has one with a non-empty icon URL;
                // otherwise configInfo holds a null entrance.
                val entranceInfo = if (result.entranceInfo != null &&
                        result.entranceInfo?.iconUrl.isNullOrEmpty().not()
                ) {
                    EntranceInfo(result.entranceInfo.iconUrl, result.entranceInfo.skipUrl)
                } else {
                    null
                }

                // Missing arrays become empty lists, so a successful load never stores null tab or
                // room lists.
                val tabTypes = result.roomTabs?.toList() ?: ArrayList<Int>()

                val roomTypes = result.roomTypes?.toList() ?: ArrayList<Int>()
                configInfo = ConfigInfo(tabTypes, roomTypes, entranceInfo)
                function?.invoke(configInfo)
                // Set only on success and after the callback has run; a failure leaves it as it
                // was.
                configLoaded = true
                KLog.i("DataConfigService", "mConfigInfo: $configInfo")
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                function?.invoke(configInfo)
            }
        })


    }
}
