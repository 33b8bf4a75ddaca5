package com.dorvarex.girgir.home.page.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.home.data.source.BalanceSource
import com.girgir.proto.nano.GirgirUser
import tv.athena.klog.api.KLog
import tv.athena.util.pref.CommonPref

/** HomeFragment's state: the user info its tabs were built for, the bar ads and the float-permission dialog flag. */
class HomeViewModel : ViewModel() {

    companion object {
        private const val TAG = "HomeViewModel"
        private const val KEY_FLOAT_PERMISSION_DIALOG_SHOWN = "home_float_permission_dialog_shown"
    }

    private var userInfo: GirgirUser.UserInfo? = null
    private val homeBarAdList = MutableLiveData<List<HomeBarAdBean>>()

    fun onNoticeBarClick() {
        KLog.i(TAG, "notice bar clicked")
    }

    /** The home tab was selected again: the bar ads are fetched anew. */
    fun onTabSelect() {
        queryHomeBarAds()
    }

    fun updateUserInfo(info: GirgirUser.UserInfo) {
        userInfo = info
    }

    /** The tabs depend on who the user is and on the gender. */
    fun isUserInfoChanged(info: GirgirUser.UserInfo): Boolean {
        val old = userInfo ?: return true
        return old.uid != info.uid || old.gender != info.gender
    }

    fun hasShownFloatPermissionDialog(): Boolean = CommonPref.instance().getBoolean(KEY_FLOAT_PERMISSION_DIALOG_SHOWN, false)

    fun setFloatPermissionDialogShown(shown: Boolean) {
        CommonPref.instance().putBoolean(KEY_FLOAT_PERMISSION_DIALOG_SHOWN, shown)
    }

    /** Ready once the tabs were built for a user. */
    fun isReadyToShow(): Boolean = userInfo != null

    fun getHomeBarAdList(): LiveData<List<HomeBarAdBean>> = homeBarAdList

    /** The bar ads are the index entrances of the home config (girgirUser.getIndexConfig); a failure empties them. */
    fun queryHomeBarAds() {
        BalanceSource.getIndexConfig(object : IDataCallback<GirgirUser.GetIndexConfigResp> {
            override fun onDataLoaded(result: GirgirUser.GetIndexConfigResp) {
                homeBarAdList.value = result.indexEntranceList.orEmpty().mapIndexed { index, entrance ->
                    HomeBarAdBean(index, entrance.iconUrl, entrance.skipUrl)
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.w(TAG, "queryHomeBarAds failed: $errorCode $desc")
                homeBarAdList.value = emptyList()
            }
        })
    }
}
