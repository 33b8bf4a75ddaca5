/*
 * Keeps the app's view of user data and wraps the user RPCs. Most go to girgirUser, and two go to
 * girgirRevenue and findYouUserPromote. Every request goes through send, with a callback object as
 * the answer handler. Some answers write state back here: saved profiles, remark names and youth
 * mode. The logged-in user's info lives in currentUserInfo, which only updateUserInfo writes,
 * through publish, and publish picks setValue or postValue by thread. The object subscribes itself
 * to Sly on first use, so login, bind and server-push events then trigger reloads.
 */
package com.dorvarex.girgir.repository

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.LoginBindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import com.dorvarex.girgir.login.been.UnBindThirdPartSuccessEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouUserPromote
import com.girgir.proto.nano.GirgirRevenue
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.event.Unicast

/**
 * User data from the girgirUser server: user infos (cached, the current user's published), bind
 * infos, visitors, remark names, youth mode, index show, heartbeat and the other user RPCs. Each
 * request gets its answer through the matching *Callback of this package.
 */
object UserRepository {

    const val TAG = "UserRepository"

    /**
     * The server for most requests here; checkUserIsPresident and oneKeyAccost are the two that go
     * elsewhere. onUpdateUserInfoEvent also filters pushes by it.
     */
    private const val USER_SERVER = "girgirUser"

    /** Server clock minus local clock, set by each heartbeat answer. */
    var remoteTimeGap: Long = 0L

    /**
     * Keyed by uid.
     */
    val bindInfosCache = HashMap<Long, List<GirgirUser.UserBindInfo>>()
    val bindInfosLiveData = MutableLiveData<List<GirgirUser.UserBindInfo>>()

    /**
     * Filled by updateUserInfo. updateRemarkName edits an entry in place, and no code here removes
     * entries.
     */
    private val userInfoCache = HashMap<Long, GirgirUser.UserInfo>()
    /**
     * Has no value until updateUserInfo receives the logged-in uid.
     */
    private val currentUserInfo = MutableLiveData<GirgirUser.UserInfo>()
    private val indexShow = MutableLiveData<Boolean>()

    init {
        Sly.subscribe(this)
    }

    fun getCurrentUserInfo(): LiveData<GirgirUser.UserInfo> = currentUserInfo

    /**
     * Falls back to the published current user, so the logged-in uid is found even when the cache
     * lacks it.
     */
    fun getCachedUserInfo(uid: Long): GirgirUser.UserInfo? =
        userInfoCache[uid] ?: currentUserInfo.value?.takeIf { it.uid == uid }

    fun getIndexShow(): LiveData<Boolean> = indexShow

    /**
     * Only changes the local LiveData; saveIndexShow is the call that tells the server.
     */
    fun updateIndexShow(show: Boolean) {
        publish(indexShow, show)
    }

    /** Caches the user; the current user's info is also published. */
    fun updateUserInfo(userInfo: GirgirUser.UserInfo) {
        userInfoCache[userInfo.uid] = userInfo
        // Compared with the uid logged in at call time. Infos for other uids are only cached and
        // never published.
        if (userInfo.uid == AuthHelper.getUid()) {
            publish(currentUserInfo, userInfo)
        }
    }

    /** ALL_INFO always asks the server; another type is answered from the cache when it holds the user. */
    fun getUserInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?,
                    dataType: IUserService.DataType = IUserService.DataType.ALL_INFO, from: Int = 0) {
        val cached = userInfoCache[uid]
        // The cache answers only for types other than ALL_INFO. A cached uid asked for with
        // ALL_INFO still goes to the server, and an uncached uid always does.
        if (cached != null && dataType != IUserService.DataType.ALL_INFO) {
            // A cache answer arrives synchronously on the caller's thread, while a server answer
            // comes later.
            callback?.onDataLoaded(cached)
            return
        }
        KLog.i(TAG, "getUserInfo uid=$uid from=$from")
        // Reuses the batch call with a one-element list.
        getUserInfos(listOf(uid), object : IDataCallback<List<GirgirUser.UserInfo>> {
            override fun onDataLoaded(result: List<GirgirUser.UserInfo>) {
                // The batch answer is searched for this uid. An answer without it, for example an
                // empty list, becomes error -1.
                val user = result.firstOrNull { it.uid == uid }
                if (user != null) callback?.onDataLoaded(user) else callback?.onDataNotAvailable(-1, "user $uid not found")
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                callback?.onDataNotAvailable(errorCode, desc)
            }
        })
    }

    fun getUserInfos(uids: List<Long>, callback: IDataCallback<List<GirgirUser.UserInfo>>?) {
        // An empty uids list sends a request with an empty array.
        send(USER_SERVER, "getUserInfos", GirgirUser.GetUserInfosReq().apply { this.uids = uids.toLongArray() },
            GetUserInfosCallback(callback))
    }

    fun getBaseInfos(callback: IDataCallback<GirgirUser.GetBaseInfosResp>?) {
        send(USER_SERVER, "getBaseInfos", GirgirUser.GetBaseInfosReq(), GetBaseInfosCallback(callback))
    }

    fun fetchProfileCardInfo(targetUid: Long, callback: ((GirgirUser.GetTargetBusinessCardResp?) -> Unit)?) {
        send(USER_SERVER, "getTargetBusinessCard", GirgirUser.GetTargetBusinessCardReq().apply { this.targetUid = targetUid },
            GetTargetBusinessCardCallback(callback))
    }

    fun fetchMyProfileCardInfo(callback: ((GirgirUser.GetMyBusinessCardResp?) -> Unit)?) {
        send(USER_SERVER, "getMyBusinessCard", GirgirUser.GetMyBusinessCardReq(), GetMyBusinessCardCallback(callback))
    }

    /** The answer fills bindInfosCache and bindInfosLiveData. */
    fun getUserBindInfos() {
        send(USER_SERVER, "getUserBindInfos", GirgirUser.GetUserBindInfosReq(), GetUserBindInfosCallback())
    }

    fun updateRemarkName(targetUid: Long, remarkName: String, callback: (Int, String?) -> Unit) {
        send(USER_SERVER, "modifyUserRemarkName", GirgirUser.ModifyUserRemarkNameReq().apply {
            this.targetUid = targetUid
            this.remarkName = remarkName
        }, ModifyUserRemarkNameCallback { code, message ->
            // The cached copy takes the new remark so the next cached read shows it.
            if (code == 0) userInfoCache[targetUid]?.remarkName = remarkName
            // The caller is always told, after any cache edit.
            callback(code, message)
        })
    }

    /**
     * Saves the logged-in user's profile edit (the non-empty fields of [edit]); the stored user is cached and
     * published, and a UserInfoUpdateEvent posted, before [callback] gets it on the main thread.
     */
    fun saveUserInfo(edit: GirgirUser.UserInfo, callback: IDataCallback<GirgirUser.UserInfo>?) {
        // The request carries the whole edit message, and it is the answer's userInfo that gets
        // stored, not edit.
        send(USER_SERVER, "updateUserInfo", GirgirUser.UpdateUserInfoReq().apply { userInfo = edit },
            object : ProtocolService.CallBack<GirgirUser.UpdateUserInfoResp> {
                override fun get() = GirgirUser.UpdateUserInfoResp()

                override fun onMessageSuccess(response: tv.athena.service.api.MessageResponse<GirgirUser.UpdateUserInfoResp>) {
                    val resp = response.message
                    val saved = resp.userInfo
                    // Everything in this block runs on the main thread, so publish uses setValue
                    // and the callback may touch views.
                    android.os.Handler(Looper.getMainLooper()).post {
                        // An answer with code 0 but no userInfo counts as a failure and is
                        // reported with that code 0 and the answer's message.
                        if (resp.code != 0 || saved == null) {
                            callback?.onDataNotAvailable(resp.code, resp.message)
                            return@post
                        }
                        // Cache and LiveData are updated first, then the event is posted, then the
                        // callback runs. A reload triggered by the event or the callback therefore
                        // finds the saved user in the cache.
                        updateUserInfo(saved)
                        Sly.postMessage(com.dorvarex.girgir.profile.api.UserInfoUpdateEvent(saved.uid))
                        callback?.onDataLoaded(saved)
                    }
                }

                override fun onMessageFail(errorCode: tv.athena.service.api.ServiceFailResult, ex: Exception?) {
                    android.os.Handler(Looper.getMainLooper()).post { callback?.onDataNotAvailable(errorCode.code, errorCode.message) }
                }
            })
    }

    /** Uids whose youth (teenager) mode the server has saved as open. */
    private val youthModeUids = HashSet<Long>()

    /**
     * Only reflects saves made through saveYouthMode in this process, so a uid never saved reads
     * false.
     */
    fun isYouthMode(uid: Long): Boolean = synchronized(youthModeUids) { uid in youthModeUids }

    fun saveYouthMode(isOpen: Boolean, callback: IDataCallback<GirgirUser.SaveYouthModeResp>?) {
        // Read before sending, so the result is recorded for the account that was logged in when
        // the save started, even if the login changes before the answer arrives.
        val uid = AuthHelper.getUid()
        send(USER_SERVER, "saveYouthMode", GirgirUser.SaveYouthModeReq().apply { this.isOpen = isOpen }, SaveYouthModeCallback(object : IDataCallback<GirgirUser.SaveYouthModeResp> {
            override fun onDataLoaded(result: GirgirUser.SaveYouthModeResp) {
                // The lock shares the set safely with isYouthMode calls on other threads.
                synchronized(youthModeUids) { if (isOpen) youthModeUids.add(uid) else youthModeUids.remove(uid) }
                callback?.onDataLoaded(result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                callback?.onDataNotAvailable(errorCode, desc)
            }
        }))
    }

    fun sendChannelReportInfo(channel: String) {
        send(USER_SERVER, "channelReport", GirgirUser.ChannelReportReq().apply { this.channel = channel }, ChannelReportCallback())
    }

    fun getRecentVisitors(offset: Int, count: Int, callback: IDataCallback<GirgirUser.GetRecentVisitorsV2Resp>) {
        send(USER_SERVER, "getRecentVisitorsV2", GirgirUser.GetRecentVisitorsV2Req().apply {
            this.offset = offset
            this.count = count
        }, GetRecentVisitorsCallback().apply { this.callback = callback })
    }

    fun getRecentVisitorsTips(callback: IDataCallback<GirgirUser.GetRecentVisitorsTipsResp>?) {
        send(USER_SERVER, "getRecentVisitorsTips", GirgirUser.GetRecentVisitorsTipsReq(),
            GetRecentVisitorsTipsCallback().apply { this.callback = callback })
    }

    fun saveVisitor(targetUid: Long, callback: IDataCallback<GirgirUser.SaveVisitorResp>?) {
        send(USER_SERVER, "saveVisitor", GirgirUser.SaveVisitorReq().apply { this.targetUid = targetUid }, SaveVisitorCallback(callback))
    }

    fun saveIndexShow(show: Boolean, callback: IDataCallback<GirgirUser.SaveIndexShowResp>?) {
        // The chosen state is also handed to SaveIndexShowCallback as 1 or 0.
        send(USER_SERVER, "saveIndexShow", GirgirUser.SaveIndexShowReq().apply { indexShow = show },
            SaveIndexShowCallback(callback, if (show) 1 else 0))
    }

    fun checkUserIsPresident(uid: Long, callback: ((Boolean) -> Unit)?) {
        send("girgirRevenue", "checkUserIsPresident", GirgirRevenue.CheckUserIsPresidentReq().apply { this.uid = uid },
            CheckUserIsPresidentCallback(callback))
    }

    /** One-key greeting to several users. */
    fun oneKeyAccost(targetUids: List<Long>, callback: IDataCallback<FindYouUserPromote.BatchStrikeUpV1Resp>?) {
        send("findYouUserPromote", "batchStrikeUpV1", FindYouUserPromote.BatchStrikeUpV1Req().apply {
            this.targetUids = targetUids.toLongArray()
        }, BatchStrikeUpV1Callback(callback))
    }

    /** One page of the home tab's user list; [type] 0 recommend, 1 nearby, 2 new users. */
    fun getRecommendUsers(type: Int, page: Int, callback: IDataCallback<List<GirgirUser.UserInfo>>) {
        send(USER_SERVER, "getRecommendUsers", GirgirUser.GetRecommendUsersReq().apply {
            this.type = type
            this.page = page
        }, GetRecommendUsersCallback(callback))
    }

    /** The answer sets remoteTimeGap. */
    fun sendUserHeartbeat() {
        send(USER_SERVER, "userHeartbeat", GirgirUser.UserHeartbeatReq(), UserHeartbeatCallback())
    }

    /** On success the media is set on the current user info, which is then fetched again. */
    fun save3rdPartyMultiMedia(media: GirgirUser.ThirdPartyMultiMedia, callback: IDataCallback<Int>?) {
        send(USER_SERVER, "save3rdPartyMultiMedia", GirgirUser.Save3rdPartyMultiMediaReq().apply { thirdPartyMultiMedia = media },
            SaveThirdPartyMultiMediaCallback(callback, media))
    }

    @MessageBinding
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        // Reloads user info with ALL_INFO, the bind infos and the heartbeat for the newly
        // logged-in uid. The three requests go out together, and none waits for another.
        KLog.i(TAG, "onLoginSuccessEvent")
        getUserInfo(AuthHelper.getUid(), null)
        getUserBindInfos()
        sendUserHeartbeat()
    }

    @MessageBinding
    fun onLoginBindPhoneSuccessEvent(event: LoginBindPhoneSuccessEvent) {
        getUserBindInfos()
    }

    @MessageBinding
    fun onBindPhoneSuccessEvent(event: BindPhoneSuccessEvent) {
        getUserBindInfos()
    }

    @MessageBinding
    fun onOneKeyBindEvent(event: OneKeyBindEvent) {
        // A failed one-key bind leaves the bind infos as they are.
        if (event.success) getUserBindInfos()
    }

    @MessageBinding
    fun onUnBindThirdPartSuccessEvent(event: UnBindThirdPartSuccessEvent) {
        getUserBindInfos()
    }

    /** A user-info change pushed by the server: the changed user is fetched again. */
    @MessageBinding
    fun onUpdateUserInfoEvent(event: Unicast) {
        // Unicast carries every server push. Only girgirUser's userGenderChangeUnicast is handled
        // here; anything else returns at once.
        if (event.serverName != USER_SERVER || event.funcName != "userGenderChangeUnicast") return
        // A malformed payload makes parseFrom throw out of this handler.
        val change = GirgirUser.UserGenderChangeUnicast.parseFrom(event.message)
        KLog.i(TAG, "onUpdateUserInfoEvent $change")
        // Fetched with the default ALL_INFO type, so the cache cannot answer and the server is
        // asked.
        getUserInfo(change.uid, null)
    }

    private fun <T : MessageNano> send(serverName: String, functionName: String, req: MessageNano, callback: IMessageCallback<T>) {
        // The callback's type parameter ties the expected answer type to the handler that receives
        // it.
        ProtocolService.sendRequest(ProtocolRequest().apply {
            this.serverName = serverName
            this.functionName = functionName
            reqParam = req
        }, callback)
    }

    private fun <T> publish(liveData: MutableLiveData<T>, value: T) {
        // On the main thread the value is set at once, so a read right after sees it. Elsewhere
        // postValue delivers it later on the main thread, and if several posts come before then,
        // only the last one is delivered.
        if (Looper.myLooper() == Looper.getMainLooper()) liveData.value = value else liveData.postValue(value)
    }
}
