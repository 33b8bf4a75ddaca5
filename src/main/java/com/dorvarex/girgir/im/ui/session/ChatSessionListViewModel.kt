package com.dorvarex.girgir.im.ui.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import com.dorvarex.girgir.event.LocalLogoutMessage
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.ui.session.data.IMBannerData
import com.dorvarex.girgir.im.ui.session.data.IMRecommendUserData
import com.dorvarex.girgir.im.ui.session.data.UnresponseData
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.Unicast
import tv.athena.util.pref.CommonPref

/**
 * The session lists of the message tab (all sessions, intimate sessions) and its entrance rows. It
 * follows login and logout through Sly.
 */
class ChatSessionListViewModel : ViewModel() {

    private val tag = "ChatSessionListViewModel"

    val sessionList = MutableLiveData<PagingData<SessionWithUsers>>()
    val orderByIntimate = MutableLiveData(CommonPref.instance().getBoolean(KEY_ORDER_BY_INTIMATE, false))
    private val intimateSessionList = MutableLiveData<PagingData<SessionWithUsers>>()
    private val banner = MutableLiveData<IMBannerData>()
    private val recommend = MutableLiveData<IMRecommendUserData>()
    private val heartBeatUnread = MutableLiveData(false)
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
    }

    fun onTabSelect() {
        KLog.i(tag, "onTabSelect")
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

    fun setHeartBeatUnread(unread: Boolean) {
        heartBeatUnread.value = unread
    }

    fun onRecentVisitorClick() {
        KLog.i(tag, "onRecentVisitorClick")
    }

    @MessageBinding
    fun onServiceUnicast(unicast: Unicast) {
        KLog.i(tag, "onServiceUnicast ${unicast.serverName}/${unicast.funcName}")
    }

    @MessageBinding
    fun onLocalLogoutEvent(event: LocalLogoutMessage) = clear()

    @MessageBinding
    fun onLoginEvent(event: LoginSuccessEvent) {
        KLog.i(tag, "onLoginEvent ${event.uid}")
        if (loadJob != null) loadSessions()
    }

    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) = clear()

    private fun clear() {
        loadJob?.cancel()
        intimateJob?.cancel()
        sessionList.value = PagingData.empty()
        intimateSessionList.value = PagingData.empty()
    }

    companion object {
        private const val KEY_ORDER_BY_INTIMATE = "isOrderByIntimate"
    }
}
