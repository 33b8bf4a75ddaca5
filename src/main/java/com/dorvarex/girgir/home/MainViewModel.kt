/*
 * Backs the main screen with LiveData for location permission, GPS state, the index config's
 * right-top ad and entrance list, and the old-friend login notice. Network results arrive through
 * BalanceSource or ProtocolService callbacks and are written into these fields, which screens
 * observe through the getters. The instance subscribes to Sly on creation and unsubscribes in
 * onCleared. While subscribed, the generated SlyBinder routes unicasts, pay-upgrade events and
 * login events to the @MessageBinding methods. The pay-upgrade flow chains requests: a date room
 * first, then a party room, then a CreateFirstIMEvent.
 */
package com.dorvarex.girgir.home

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.home.data.source.BalanceSource
import com.dorvarex.girgir.im.event.CreateFirstIMEvent
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.revenue.api.pay.PayUpEvent
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.jxenternet.honeylove.R
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtils

class MainViewModel : ViewModel() {

    /**
     * Last result of hasLocationPermission, written by updateLocationPermissionState.
     */
    private val locationPermissionState = MutableLiveData<Boolean>()

    /**
     * GPS on/off as passed in by the UI; null when the caller passes null.
     */
    private val gpsOpenState = MutableLiveData<Boolean>()

    /**
     * The index config's entrance list; emptied on a failed request and at login.
     */
    private var indexEntranceList = MutableLiveData<ArrayList<GirgirUser.EntranceInfo>>()

    /**
     * The index config's right-top entrance; set to null after a failed request.
     */
    private var rightTopAD = MutableLiveData<GirgirUser.EntranceInfo>()

    /**
     * Old-friend notice; null when the request fails or the server returns a nonzero code.
     */
    private val oldFriendLoginNotice = MutableLiveData<GirgirNotice.OldFriendLoginNoticeResp?>()

    companion object {
        private const val TAG = "MainViewModel"
    }

    init {
        // Registers the @MessageBinding methods with Sly; paired with unSubscribe in onCleared.
        tv.athena.core.sly.Sly.subscribe(this)
    }

    /**
     * Returns true only when both fine and coarse location are granted; the !! calls throw if no
     * app context is set.
     */
    fun hasLocationPermission(): Boolean {
        val p1 = ActivityCompat.checkSelfPermission(
            AppContextHolder.getContext()!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val p2 = ActivityCompat.checkSelfPermission(
            AppContextHolder.getContext()!!,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        shouldShowLocationRationale()

        return p1 && p2
    }

    // True when the system would not show a rationale for at least one location permission
    fun shouldShowLocationRationale(): Boolean {
        // Without a current activity the method returns false.
        AppContextHolder.getActivity()?.let { act ->
            val noShowFineRationale = !ActivityCompat.shouldShowRequestPermissionRationale(
                act,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val noShowCoarseRationale = !ActivityCompat.shouldShowRequestPermissionRationale(
                act,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            // Android also reports no rationale for a permission that was never requested, so
            // before a first request both flags are true and the result is true.
            return noShowFineRationale || noShowCoarseRationale
        } ?: return false
    }

    @MessageBinding
    fun onUserGenderChangeUnicast(event: tv.athena.service.api.event.Unicast) {
        // Only the gender-change unicast from the user server is handled; every other unicast is
        // ignored.
        if (event.serverName == "girgirUser") {
            if (event.funcName == "userGenderChangeUnicast") {
                // A malformed payload is logged here, and the exception does not propagate to the
                // Sly dispatch.
                try {
                    val resp = GirgirUser.UserGenderChangeUnicast.parseFrom(event.message)
                    KLog.i(TAG, "userGenderChangeUnicast :$resp")
                } catch (e: Exception) {
                    KLog.e(TAG, "parse userGenderChangeUnicast fail", e)
                }
            }
        }
    }

    @DebugLog
    fun updateLocationPermissionState() {
        // Reads the permissions again on each call, so a change made in system settings is picked
        // up.
        locationPermissionState.value = hasLocationPermission()
        KLog.i(TAG, "updateLocationPermissionState: ${locationPermissionState.value}")
    }

    @DebugLog
    fun updateGpsOpenState(openState: Boolean?) {
        KLog.i(TAG, "updateGpsOpenState: $openState")
        gpsOpenState.value = openState
    }

    override fun onCleared() {
        super.onCleared()
        tv.athena.core.sly.Sly.unSubscribe(this)
    }


    fun requestIndexConfig() {

        // A failure clears both values, so observers do not keep showing a previous response.
        BalanceSource.getIndexConfig(object : IDataCallback<GirgirUser.GetIndexConfigResp> {
            override fun onDataLoaded(data: GirgirUser.GetIndexConfigResp) {
                handleIndexConfig(data)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                rightTopAD.value = null
                getIndexEntranceList().value = arrayListOf()
            }

            private fun handleIndexConfig(result: GirgirUser.GetIndexConfigResp) {
                rightTopAD.value = result.entranceInfo
                // A null entrance array becomes an empty list, and the array is copied into a new
                // ArrayList.
                val arrayList = ArrayList(
                    result.indexEntranceList?.asList() ?: listOf()
                )
                getIndexEntranceList().value = arrayList
                KLog.i(TAG, "getIndexConfigReq rightTop AD：${arrayList.size}")
            }
        })

    }

    /**
     * Not logged in or offline: toast and stop. Otherwise enter the first date room, else the first
     * party room, else post CreateFirstIMEvent.
     */
    @MessageBinding
    fun parsePayUpGradeEvent(event: PayUpEvent) {
        KLog.i(TAG, "parsePayUpGradeEvent()")
        // Checked before any request; if either check fails, the not-logged-in toast is shown.
        if (!AuthHelper.isLogin() || !NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            ToastUtil.showToast(R.string.home_not_login)
            return
        }
        var dateSid: Long = 0
        // Requests page 0 of the date rooms; only the first room's sid is used.
        BalanceSource.getDateRoomList(0, object : IDataCallback<GirgirLiveplay.GetDateRoomListResp> {
            override fun onDataLoaded(result: GirgirLiveplay.GetDateRoomListResp) {
                // An empty date list and a failed request both fall through to the party room
                // list.
                if (result.roomInfoList.isNullOrEmpty()) {
                    getPartyRoomList()
                } else {
                    dateSid = result.roomInfoList[0].sid
                    handleRoomResp(dateSid, 0)
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                getPartyRoomList()
            }
        })


    }

    /**
     * Second step of the pay-upgrade chain. It always ends in handleRoomResp with dateSid 0, so
     * only the party sid decides.
     */
    private fun getPartyRoomList() {
        var partySid: Long = 0
        BalanceSource.getPartyRoomList(0, object : IDataCallback<GirgirLiveplay.GetPartyRoomListResp> {
            override fun onDataLoaded(result: GirgirLiveplay.GetPartyRoomListResp) {
                // partySid stays 0 when the list is empty, and handleRoomResp reads 0 as no room.
                if (!result.roomInfoList.isNullOrEmpty()) {
                    partySid = result.roomInfoList[0].sid
                }
                handleRoomResp(dateSid = 0, partySid = partySid)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                handleRoomResp(dateSid = 0, partySid = 0)
            }

        })
    }

    /**
     * Zero means no room. Example: dateSid 42 and partySid 0 enter room 42; dateSid 0 and partySid
     * 7 enter room 7; both 0 post CreateFirstIMEvent. Both kinds of room are entered through the
     * same enterDateRoom call with the same fixed arguments.
     */
    private fun handleRoomResp(dateSid: Long, partySid: Long) {
        KLog.i(TAG, "handlerResp(),dateSid = $dateSid,partySid = $partySid")
        if (dateSid != 0L) {
            // If getService returns null, the ?. skips the call, and nothing is entered or posted.
            tv.athena.core.axis.Axis.getService(
                IBlinddate::class.java
            )?.enterDateRoom(
                AppContext.getContext(), "1", dateSid,
                null, null, null, true
            )
        } else if (partySid != 0L) {
            tv.athena.core.axis.Axis.getService(
                IBlinddate::class.java
            )?.enterDateRoom(
                AppContext.getContext(), "1", partySid,
                null, null, null, true
            )
        } else {
            tv.athena.core.sly.Sly.postMessage(
                CreateFirstIMEvent()
            )
        }
    }

    /**
     * The mutable getters hand out the backing LiveData, so callers can also write to it.
     * getEntranceInfo and getHomeToolbarAds expose the same objects read-only.
     */
    fun getIndexEntranceList(): MutableLiveData<ArrayList<GirgirUser.EntranceInfo>> {
        return indexEntranceList
    }

    fun getRightTopAD(): MutableLiveData<GirgirUser.EntranceInfo> {
        return rightTopAD
    }

    /** HomeFragment's SVGA/picture entrance: the right-top entrance of the index config. */
    fun getEntranceInfo(): LiveData<GirgirUser.EntranceInfo> = rightTopAD

    /** HomeFragment's toolbar ad slots: the index config's entrance list. */
    fun getHomeToolbarAds(): LiveData<ArrayList<GirgirUser.EntranceInfo>> = indexEntranceList

    fun getOldFriendLoginNotice(): MutableLiveData<GirgirNotice.OldFriendLoginNoticeResp?> {
        return oldFriendLoginNotice
    }

    fun observeOldFriendLoginNotice(
        owner: LifecycleOwner,
        observer: Observer<GirgirNotice.OldFriendLoginNoticeResp?>
    ) {
        oldFriendLoginNotice.observe(owner, observer)
    }

    fun fetchOldFriendLoginNotice() {
        val req = GirgirNotice.OldFriendLoginNoticeReq()
        // The request is built inside apply before it is sent, and the log reads back the fields
        // that were just set.
        ProtocolService.sendRequest(
            ProtocolRequest().apply {
                setFunctionName("queryOldUserLoginNotice")
                setServerName("girgirNotice")
                setReqParam(req)
                KLog.i(
                    TAG,
                    "mFunctionName: ${getFunctionName()} mServerName: ${getServerName()} mReqParam: ${getReqParam()}"
                )
            },
            object : ProtocolService.CallBack<GirgirNotice.OldFriendLoginNoticeResp> {
                // Hands ProtocolService a new, empty response of the expected type.
                override fun get(): GirgirNotice.OldFriendLoginNoticeResp {
                    return GirgirNotice.OldFriendLoginNoticeResp()
                }

                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    KLog.i(TAG, "fetchOldFriendList errorCode = $errorCode")
                    oldFriendLoginNotice.value = null
                }

                override fun onMessageSuccess(response: tv.athena.service.api.MessageResponse<GirgirNotice.OldFriendLoginNoticeResp>) {
                    val rsp = response.message
                    KLog.i(
                        TAG,
                        "fetchOldFriendList success, errorCode: ${rsp.code}, message: ${rsp.message} size: ${rsp?.oldFriendList?.size}"
                    )
                    // Code 0 counts as success; any other code clears the notice, as a transport
                    // failure does.
                    if (rsp.code == 0) {
                        oldFriendLoginNotice.value = rsp
                    } else {
                        oldFriendLoginNotice.value = null
                    }
                }
            }
        )
    }

    @MessageBinding
    fun onLoginSuccessEvent(event: tv.athena.auth.api.event.LoginSuccessEvent) {
        // Clears the previous account's entrances before the new index config arrives. It then
        // fetches the config again and clears the follow service's cache.
        indexEntranceList.value = arrayListOf()
        requestIndexConfig()
        tv.athena.core.axis.Axis.getService(IFollowService::class.java)?.clearCache()
    }

    /** MainActivity's old-friend observer; the notice is fetched by [loadDelayedData]. */
    @Suppress("UNCHECKED_CAST")
    fun observeOldFriendNotice(owner: LifecycleOwner, observer: Observer<GirgirNotice.OldFriendLoginNoticeResp>) {
        // The cast only widens the observer's type parameter to nullable, so it can observe the
        // same LiveData.
        observeOldFriendLoginNotice(owner, observer as Observer<GirgirNotice.OldFriendLoginNoticeResp?>)
    }

    /** Work MainActivity defers until its first idle moment: the old-friend notice. */
    fun loadDelayedData() {
        fetchOldFriendLoginNotice()
    }

    /** The index config (right-top ad and entrances) is refetched each time the main page resumes. */
    fun refreshOnResume() {
        requestIndexConfig()
    }

    /** The home tab became visible: the location permission may have changed meanwhile. */
    fun onHomeTabVisible() {
        updateLocationPermissionState()
    }

    fun updateLocationEnabled(enabled: Boolean) {
        updateGpsOpenState(enabled)
    }
}
