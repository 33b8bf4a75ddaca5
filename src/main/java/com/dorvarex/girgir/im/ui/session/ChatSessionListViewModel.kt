package com.dorvarex.girgir.im.ui.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import android.os.Handler
import android.os.Looper
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.event.LocalLogoutMessage
import com.dorvarex.girgir.home.data.source.BalanceSource
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.ui.session.data.HeartBeatData
import com.dorvarex.girgir.im.ui.session.data.IMBannerData
import com.dorvarex.girgir.im.ui.session.data.IMRecommendUserData
import com.dorvarex.girgir.im.ui.session.data.UnresponseData
import com.dorvarex.girgir.im.ui.session.data.VisitRecordData
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.repository.UserRepository
import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.GirgirUser
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.Unicast
import tv.athena.util.pref.CommonPref

/**
 * The session lists of the message tab (all sessions, intimate sessions) and its entrance rows (recent
 * visitors, official recommend, for-you heart-beat, banner), fetched from the server on start, on tab
 * select, on resume and on login. It follows login, logout and the user's gender change through Sly.
 */
class ChatSessionListViewModel : ViewModel() {

    private val tag = "ChatSessionListViewModel"

    val sessionList = MutableLiveData<PagingData<SessionWithUsers>>()
    val orderByIntimate = MutableLiveData(CommonPref.instance().getBoolean(KEY_ORDER_BY_INTIMATE, false))
    private val intimateSessionList = MutableLiveData<PagingData<SessionWithUsers>>()
    private val banner = MutableLiveData<IMBannerData>()
    private val recommend = MutableLiveData<IMRecommendUserData>()
    private val heartBeat = MutableLiveData<HeartBeatData?>()
    private val visitRecord = MutableLiveData<VisitRecordData?>()
    private val main = Handler(Looper.getMainLooper())
    private var unReadOnly = false
    private var loadJob: Job? = null
    private var intimateJob: Job? = null

    /** Uids of special-fate sessions whose dialog is still to be shown, in arrival order (SpecialFateTask). */
    val pendingUids: MutableList<Long> = java.util.concurrent.CopyOnWriteArrayList()

    private val specialFateQueued = MutableLiveData<Long>()
    private val fateListener: (Long) -> Unit = {
        pendingUids.add(it)
        specialFateQueued.value = it
    }

    init {
        Sly.subscribe(this)
        IMDataRepository.addSpecialFateListener(fateListener)
    }

    override fun onCleared() {
        super.onCleared()
        Sly.unSubscribe(this)
        IMDataRepository.removeSpecialFateListener(fateListener)
    }

    /** The uid last queued in pendingUids; its dialog is shown by SpecialFateTask. */
    fun specialFateData(): LiveData<Long> = specialFateQueued

    fun initData() {
        KLog.i(tag, "initData")
        loadEntrances()
    }

    /**
     * Fetches the data of the entrance rows; each row shows while its data says so: visitors
     * (girgirUser.getRecentVisitorsTips), likers (findYouRelation.getUserLikerList), recommended users
     * (girgirUser.getImRecommendUserList) and the ad entrances as banner (girgirUser.getIndexConfig).
     */
    private fun loadEntrances() {
        UserRepository.getRecentVisitorsTips(object : IDataCallback<GirgirUser.GetRecentVisitorsTipsResp> {
            override fun onDataLoaded(result: GirgirUser.GetRecentVisitorsTipsResp) {
                val visitors = result.userInfos.orEmpty()
                set(visitRecord, if (visitors.isEmpty()) null else
                    VisitRecordData(visitors.joinToString("、") { it.nickName }, result.unreadNum))
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.w(tag, "getRecentVisitorsTips failed $errorCode $desc")
            }
        })
        ChatRepository.getLikerList(1, true, 0) { _, _, likers ->
            val seen = CommonPref.instance().getLong(heartBeatSeenKey(), 0L)
            heartBeat.value = if (likers.isEmpty()) null else
                HeartBeatData(likers.count { (it as FindYouRelation.UserLiker).likeTime > seen })
            newestLike = likers.maxOfOrNull { (it as FindYouRelation.UserLiker).likeTime } ?: 0L
        }
        ChatRepository.getImRecommendUserList { users -> recommend.value = IMRecommendUserData(users.isNotEmpty()) }
        BalanceSource.getIndexConfig(object : IDataCallback<GirgirUser.GetIndexConfigResp> {
            override fun onDataLoaded(result: GirgirUser.GetIndexConfigResp) =
                set(banner, IMBannerData(result.indexEntranceList.orEmpty().toList()))

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.w(tag, "getIndexConfig failed $errorCode $desc")
            }
        })
    }

    private var newestLike = 0L

    private fun heartBeatSeenKey() = "heartBeatSeenTime_${AuthHelper.getUid()}"

    private fun <T> set(data: MutableLiveData<T>, value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = value else main.post { data.value = value }
    }

    /** (Re)starts collecting the session list of the current user. */
    fun loadSessions() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch { getSessionListData() }
    }

    fun loadSessionData() = loadSessions()

    /** (Re)starts collecting the intimate sessions in the order chosen (orderByIntimate). */
    fun loadIntimateSessionList() {
        intimateJob?.cancel()
        intimateJob = viewModelScope.launch { getIntimateSessionListData() }
    }

    fun orderByIntimateLiveData(): MutableLiveData<Boolean> = orderByIntimate

    fun intimateSessionListData(): LiveData<PagingData<SessionWithUsers>> = intimateSessionList

    fun onPageResume() {
        KLog.i(tag, "onPageResume")
        loadEntrances()
    }

    fun onTabSelect() {
        KLog.i(tag, "onTabSelect")
        loadEntrances()
    }

    fun sessionListData(): LiveData<PagingData<SessionWithUsers>> = sessionList

    fun isUnReadOnly(): Boolean = unReadOnly

    fun isOrderByIntimate(): Boolean = orderByIntimate.value == true

    fun submitData(data: PagingData<SessionWithUsers>) {
        intimateSessionList.value = data
    }

    fun onSessionsSubmitted() {
        KLog.i(tag, "intimate sessions submitted")
    }

    fun bannerData(): LiveData<IMBannerData> = banner

    fun bannerChangeData(): LiveData<IMBannerData> = banner

    fun recommendLiveData(): LiveData<IMRecommendUserData> = recommend

    fun recommendData(): IMRecommendUserData? = recommend.value

    /**
     * Female users' list holds only the sessions whose peers answered (see getSessionListData), so the
     * others are reached through this entrance.
     */
    fun unresponseData(): UnresponseData {
        val female = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 0
        return UnresponseData(female && IMDataRepository.hasUnRecieveReplySession())
    }

    /** The heart-beat row's data; null hides it. */
    fun heartBeatData(): HeartBeatData? = heartBeat.value

    fun heartBeatLiveData(): LiveData<HeartBeatData?> = heartBeat

    /** The recent-visitor row's data; null hides it. */
    fun visitRecordData(): VisitRecordData? = visitRecord.value

    fun visitRecordLiveData(): LiveData<VisitRecordData?> = visitRecord

    /** false: the likers were seen (the list was opened), so the row counts no new like until the next one comes. */
    fun setHeartBeatUnread(unread: Boolean) {
        if (unread) return
        CommonPref.instance().putLong(heartBeatSeenKey(), newestLike)
        heartBeat.value?.let { heartBeat.value = it.copy(unreadNum = 0) }
    }

    /** The visitors are being listed, which reads them: the row's unread mark goes. */
    fun onRecentVisitorClick() {
        KLog.i(tag, "onRecentVisitorClick")
        visitRecord.value?.let { visitRecord.value = it.copy(unReadSum = 0) }
    }

    /**
     * The user's gender changed (girgirUser.userGenderChangeUnicast): a female user's list holds only the
     * answered sessions, so the user info is fetched again and the lists and entrances reloaded with it.
     */
    @MessageBinding
    fun onServiceUnicast(unicast: Unicast) {
        KLog.i(tag, "onServiceUnicast ${unicast.serverName}/${unicast.funcName}")
        if (unicast.serverName != "girgirUser" || unicast.funcName != "userGenderChangeUnicast") return
        val change = GirgirUser.UserGenderChangeUnicast.parseFrom(unicast.message)
        if (change.uid != AuthHelper.getUid()) return
        UserRepository.getUserInfo(change.uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                main.post {
                    UserRepository.updateUserInfo(result)
                    if (loadJob != null) loadSessions()
                    if (intimateJob != null) loadIntimateSessionList()
                    loadEntrances()
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.w(tag, "user info after gender change failed $errorCode $desc")
            }
        })
    }

    @MessageBinding
    fun onLocalLogoutEvent(event: LocalLogoutMessage) = clear()

    @MessageBinding
    fun onLoginEvent(event: LoginSuccessEvent) {
        KLog.i(tag, "onLoginEvent ${event.uid}")
        if (loadJob != null) loadSessions()
        if (intimateJob != null) loadIntimateSessionList()
        loadEntrances()
    }

    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) = clear()

    private fun clear() {
        loadJob?.cancel()
        intimateJob?.cancel()
        sessionList.value = PagingData.empty()
        intimateSessionList.value = PagingData.empty()
        visitRecord.value = null
        heartBeat.value = null
        recommend.value = IMRecommendUserData(false)
        banner.value = IMBannerData(emptyList())
    }

    companion object {
        private const val KEY_ORDER_BY_INTIMATE = "isOrderByIntimate"
    }
}
