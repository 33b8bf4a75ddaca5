package com.dorvarex.girgir.im.ui.chat

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.im.event.InvisibleChangeEvent
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.video.videochat.game.VideoChatGameManager
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.relation.nano.Guard
import com.hummer.im.Error
import com.jxenternet.honeylove.R
import com.yy.spf.proto.nano.SpfImdock
import com.yy.spf.proto.nano.SpfMission
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.Unicast

/**
 * The chat with one user (activity-scoped, shared by ChatFragment and its dialogs): the peer, the
 * session and its messages from the IM store, sending, and the server extras (flipped chat, block,
 * games, pushed updates).
 */
class ChatBusinessViewModel : ViewModel() {

    private var uid = 0L
    private var fromDialog = false
    private var specialFate = false
    private var specialFateMarked = false
    private var sessionExisted = true
    private var bannerClosed = false
    private var blocked = false
    private var giftConfirming = false
    private var afterLogin: (() -> Unit)? = null
    private var flippedChat: FindYouPrivilege.FlippedChat? = null
    private var flippedChatConfig: FindYouPrivilege.GetFlippedChatConfigResp? = null
    private val main = Handler(Looper.getMainLooper())

    private val userLiveData = MutableLiveData<User?>()
    private val sessionLiveData = MutableLiveData<SessionWithUsers?>()
    private val pagingLiveData = MutableLiveData<PagingData<MsgWithUser>>()
    private val lastMsgLiveData = MutableLiveData<MsgWithUser?>()
    private val firstMsgLiveData = MutableLiveData<MsgWithUser?>()
    private val hideLiveData = MutableLiveData<Boolean>()
    private val topicLiveData = MutableLiveData<List<GirgirNotice.CustomizeImTopicV1?>>()
    private val msgCountLiveData = MutableLiveData<Int>()
    private val flippedChatLiveData = MutableLiveData<FindYouPrivilege.FlippedChat?>()
    private val missionLiveData = MutableLiveData<SpfMission.MissionProgressMsg?>()
    private val intimacyLiveData = MutableLiveData<GirgirNotice.UserIntimacy?>()
    private val gameplayLiveData = MutableLiveData<List<GirgirLiveplay.GameplayAndActivityDetail>>()
    private val gameLiveData = MutableLiveData<List<GirgirLiveplay.GameplayAndActivityDetail>>()
    private val couplesLiveData = MutableLiveData<Boolean>()
    private val unlockLiveData = MutableLiveData<GirgirNotice.UnLockCouplesPUniCast?>()
    private val freeVideoTimeLiveData = MutableLiveData(false)
    private val guardLiveData = MutableLiveData<Guard.GuardInfo?>()
    private val businessCardLiveData = MutableLiveData<GirgirUser.GetTargetBusinessCardResp?>()

    init {
        Sly.subscribe(this)
    }

    override fun onCleared() {
        Sly.unSubscribe(this)
    }

    fun isLoggedIn(): Boolean = AccountStateHelper.isLoggedIn()

    fun setUid(uid: Long) {
        this.uid = uid
    }

    /** The peer's uid. */
    fun uid(): Long = uid

    fun setFromDialog(fromDialog: Boolean) {
        this.fromDialog = fromDialog
    }

    fun isFromDialog(): Boolean = fromDialog

    fun setSpecialFate(specialFate: Boolean) {
        this.specialFate = specialFate
    }

    /** The chat was opened as a special-fate one, or the session is one. */
    fun hasSpecialFate(): Boolean = specialFate

    fun isSpecialFateActive(): Boolean = specialFateMarked

    fun markSpecialFate(marked: Boolean) {
        specialFateMarked = marked
    }

    /** Loads the peer, the session and its messages, and the server extras of the chat. */
    fun initData() {
        KLog.i(TAG, "initData uid $uid")
        hideLiveData.value = InvisibleManager.isInvisible(uid)
        viewModelScope.launch {
            sessionExisted = IMDataRepository.getSessionByUid(uid) != null
            updateUserAndSession(IUserService.DataType.ALL_INFO, null)
            if (specialFate) sendMateFreeMessageTipNeedLet()
            refresh()
        }
        reload()
        viewModelScope.launch {
            IMDataRepository.getSessionRecieveMsgCountFlow(uid)?.collect { refresh() }
        }
        Axis.getService(IFollowService::class.java)?.getBlockStatusData(AuthHelper.getUid(), uid, object : IDataCallback<Int> {
            override fun onDataLoaded(result: Int) {
                blocked = result == 1 || result == 3
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.w(TAG, "block status of $uid not available $errorCode")
            }
        })
        ChatRepository.getGuardInfo(uid) { guardLiveData.value = it }
        ChatRepository.queryCustomizeImTopicV1 { topicLiveData.value = it }
        VideoChatGameManager.getGameList(GAMES_IM) { gameLiveData.value = it }
        VideoChatGameManager.getGameList(ACTIVITIES_IM) { gameplayLiveData.value = it }
        if (AppConfigV2.getInt(AppConfigKey.FLIPPED_CHAT_OPEN) == 1) {
            ChatRepository.getFlippedChat(uid) { setFlippedChat(this, it) }
            fetchFlippedChatConfig { }
        }
    }

    /** The messages of the chat, newest first, page after page. */
    fun pagingLiveData(): LiveData<PagingData<MsgWithUser>> = pagingLiveData

    /** Starts the message pages again from the IM store. */
    fun reload() {
        viewModelScope.launch {
            IMDataRepository.getMsgPagerList(uid).cachedIn(viewModelScope).collect { pagingLiveData.value = it }
        }
    }

    /** Reads the session (and its counts and intimacy) again from the IM store. */
    fun refresh() {
        viewModelScope.launch {
            val session = IMDataRepository.getSessionByUid(uid)
            sessionLiveData.value = session?.let { SessionWithUsers(it, userLiveData.value ?: User(uid)) }
            msgCountLiveData.value = session?.recieveMsgNum ?: 0
            if (session != null && intimacyLiveData.value?.intimacy != session.intimacy) {
                intimacyLiveData.value = GirgirNotice.UserIntimacy().apply { targetUid = uid; intimacy = session.intimacy }
            }
        }
    }

    fun sessionLiveData(): LiveData<SessionWithUsers?> = sessionLiveData

    /** The peer, null until loaded. */
    fun userLiveData(): MutableLiveData<User?> = userLiveData

    /** The logged-in user. */
    fun userInfo(): GirgirUser.UserInfo? = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()

    /** The user-card row shown above the messages. */
    fun lastMsgLiveData(): MutableLiveData<MsgWithUser?> = lastMsgLiveData

    /** The first-chat tip row. */
    fun firstMsgLiveData(): MutableLiveData<MsgWithUser?> = firstMsgLiveData

    fun applyFreeMessageTip(msg: Msg) {
        firstMsgLiveData.value = MsgWithUser(msg, userLiveData.value)
    }

    //会话不存在或没有聊天记录时插入首条系统消息
    internal suspend fun sendMateFreeMessageTipNeedLet() {
        // The tip is inserted when no session exists, or when one exists with zero sent and zero
        // received messages.
        val freeSession = IMDataRepository.getSessionByUid(uid())

        //没有首条则发送
        if (freeSession == null) {
            val sysMsg =
                IMDataRepository.mFreeMessageRepository.insertFirstSystemMsg(uid())
            applyFreeMessageTip(sysMsg)
            // Returning here keeps the counter check off a null session.
            return
        }


        //如果没有聊天记录则发送
        if (freeSession.sendMsgNum == 0 && freeSession.recieveMsgNum == 0) {
            val sysMsg =
                IMDataRepository.mFreeMessageRepository.insertFirstSystemMsg(uid())
            applyFreeMessageTip(sysMsg)
        }
    }

    //插入首条系统消息
    internal suspend fun sendMateFreeMessageTip() {
        // Always inserts the tip, without the session checks of sendMateFreeMessageTipNeedLet.
        val sysMsg =
            IMDataRepository.mFreeMessageRepository.insertFirstSystemMsg(uid())
        applyFreeMessageTip(sysMsg)
    }

    /** Whether I hide my online status from the peer. */
    fun hideLiveData(): LiveData<Boolean> = hideLiveData

    fun topicLiveData(): LiveData<List<GirgirNotice.CustomizeImTopicV1?>> = topicLiveData

    /** The messages the peer sent in this chat. */
    fun msgCountLiveData(): MutableLiveData<Int> = msgCountLiveData

    fun flippedChatLiveData(): MutableLiveData<FindYouPrivilege.FlippedChat?> = flippedChatLiveData

    fun missionLiveData(): MutableLiveData<SpfMission.MissionProgressMsg?> = missionLiveData

    fun intimacyLiveData(): MutableLiveData<GirgirNotice.UserIntimacy?> = intimacyLiveData

    /** The activities of the chat's banner; [refresh] asks the server again. */
    fun gameplayLiveData(refresh: Boolean): LiveData<List<GirgirLiveplay.GameplayAndActivityDetail>> {
        if (refresh) VideoChatGameManager.getGameList(ACTIVITIES_IM) { gameplayLiveData.value = it }
        return gameplayLiveData
    }

    /** The games of the keyboard's game box. */
    fun gameLiveData(): LiveData<List<GirgirLiveplay.GameplayAndActivityDetail>> = gameLiveData

    /** Changes to true when the couples privileges got unlocked (the rows redraw). */
    fun couplesLiveData(): LiveData<Boolean> = couplesLiveData

    fun unlockLiveData(): MutableLiveData<GirgirNotice.UnLockCouplesPUniCast?> = unlockLiveData

    fun onCouplesUnlocked() {
        couplesLiveData.value = true
    }

    fun observeFreeVideoTime(owner: LifecycleOwner, observer: Observer<Boolean>) = freeVideoTimeLiveData.observe(owner, observer)

    /** A flipped chat runs with the peer. */
    fun isIntimate(): Boolean = (flippedChat?.endTime ?: 0L) > System.currentTimeMillis()

    /** Stats value: 1 when a flipped chat runs, else 2. */
    fun statKey2(): Int = if (isIntimate()) 1 else 2

    /** Not logged in: a chat that only lives until login. */
    fun isTempSession(): Boolean = !isLoggedIn()

    /** The session did not exist before the chat was opened. */
    fun isDeletable(): Boolean = !sessionExisted

    fun isActivityBannerShown(): Boolean = !bannerClosed

    fun onActivityBannerClosed() {
        bannerClosed = true
    }

    /** Runs [action] once logged in: at once when logged in, else after the login screen. */
    fun runAfterLogin(context: Context, action: (() -> Unit)?) {
        if (isLoggedIn()) {
            action?.invoke()
        } else {
            afterLogin = action
            Axis.getService(ILoginService::class.java)?.toLoginActivity2(context)
        }
    }

    /** The login that runAfterLogin asked for runs the action it held. */
    @MessageBinding
    fun onLoginSuccess(event: LoginSuccessEvent) {
        val action = afterLogin ?: return
        afterLogin = null
        action()
    }

    /** Sends [msg] to the peer; [onSuccess] or [onFailure] follow on the main thread. */
    fun sendMessage(msg: Msg, netReSend: Boolean = false, onSuccess: ((Msg) -> Unit)? = null, onFailure: ((Error) -> Unit)? = null) {
        msg.sessionUid = uid
        IMDataRepository.sendMsg(msg, netReSend) { sent ->
            main.post {
                if (sent) onSuccess?.invoke(msg) else onFailure?.invoke(Error(Error.NOT_OPENED, "send failed"))
                refresh()
            }
        }
    }

    /** Stores the changed [msg] again; [notify] redraws the chat. */
    fun updateMsg(msg: Msg, notify: Boolean) {
        IMDataRepository.updateMsgColumn(msg, "status", msg.status)
    }

    /** Sends the topic template [topic]: its text, picture, voice or video. */
    fun selectTopic(topic: GirgirNotice.CustomizeImTopicV1) {
        when {
            topic.textTopic.isNotEmpty() -> sendMessage(Msg(uid).apply { textInfo = TextInfo(topic.textTopic) },
                onSuccess = SendTemplateTextOnSuccess, onFailure = SendTemplateTextOnError)
            topic.picTopic.isNotEmpty() -> sendMessage(Msg(uid).apply { imageInfo = ImageInfo(topic.picTopic, null, topic.picWidth, topic.picHeight, topic.picTopic) },
                onSuccess = SendTemplatePicOnSuccess, onFailure = SendTemplatePicOnError)
            topic.audioTopic.isNotEmpty() -> sendMessage(Msg(uid).apply { audio = AudioInfo(topic.audioTopic, topic.audioDuration, false) },
                onSuccess = SendTemplateAudioOnSuccess, onFailure = SendTemplateAudioOnError)
            topic.videoTopic.isNotEmpty() -> sendMessage(Msg(uid).apply {
                videoInfo = VideoInfo(topic.videoTopic, topic.videoCover, topic.videoTopic, topic.videoWidth, topic.videoHeight)
            }, onSuccess = SendTemplateVideoOnSuccess, onFailure = SendTemplateVideoOnError)
        }
    }

    /** Empties the chat. */
    suspend fun clearHistory() {
        IMDataRepository.clearHistory(uid)
        refresh()
    }

    /** Pins ([top] false) or unpins the session. */
    fun toggleTop(top: Boolean) {
        viewModelScope.launch {
            toggleTargetSessionTop(top, uid)
            refresh()
        }
    }

    /** Hides ([invisible]) or shows my online status to [targetUid]. */
    fun setInvisible(targetUid: Long, invisible: Boolean) {
        InvisibleManager.setInvisible(targetUid, invisible)
        hideLiveData.value = invisible
        Sly.postMessage(InvisibleChangeEvent(AuthHelper.getUid(), targetUid))
    }

    fun isBlocked(): Boolean = blocked

    /** Blocks the peer, or unblocks a blocked one. */
    fun toggleBlock(context: Context) {
        val block = !blocked
        Axis.getService(IFollowService::class.java)?.block(block, uid, object : IDataCallback<Boolean> {
            override fun onDataLoaded(result: Boolean) {
                blocked = result
                ToastUtil.show(context.getString(if (result) R.string.p2p_chat_add_blacklist else R.string.p2p_chat_remove_blacklist))
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                ToastUtil.show(desc)
            }
        })
    }

    /** The guard state between me and the peer, null until loaded. */
    fun guardLiveData(): MutableLiveData<Guard.GuardInfo?> = guardLiveData

    fun updateGuard(guard: Guard.GuardInfo?) {
        guardLiveData.value = guard
    }

    /** The peer's business card, once openProfileCard fetched it. */
    fun businessCardLiveData(): LiveData<GirgirUser.GetTargetBusinessCardResp?> = businessCardLiveData

    fun openProfileCard() {
        Axis.getService(IUserService::class.java)?.fetchProfileCardInfo(uid) { businessCardLiveData.value = it }
    }

    /** The service's pushes for this chat (flipped chat, mission, intimacy, couples, guard). */
    @MessageBinding
    fun onServiceUnicast(event: Unicast) {
        main.post(OpenFlippedChatNoticeLambda(this, event))
    }

    /** Runs [showGiftBar] unless the peer is blocked. */
    fun checkGiftBar(showGiftBar: () -> Unit) {
        if (blocked) ToastUtil.show(R.string.p2p_chat_remove_blacklist) else showGiftBar()
    }

    /** Lets one gift resend through at a time; [reset] ends it. */
    fun confirmGift(callback: (Boolean) -> Unit) {
        if (giftConfirming) return
        giftConfirming = true
        callback(true)
    }

    fun reset() {
        giftConfirming = false
    }

    /** Pays for the paid video [msg] before [callback] plays it. */
    fun checkPaidVideo(msg: Msg, callback: (Msg) -> Unit) {
        ChatRepository.deduceVideoImIncome(msg.senderUid, msg.uuid, PayForVideoImMsgLambda(this, msg, callback))
    }

    /** Takes the gift reward of the chat ([from] names the entry). */
    fun receiveGift(from: String) {
        KLog.i(TAG, "receiveGift from $from")
        Axis.getService(IHiido::class.java)?.sendEvent("20606", "0006", from)
    }

    /** The flipped-chat settings last fetched. */
    fun flippedChatConfig(): FindYouPrivilege.GetFlippedChatConfigResp? = flippedChatConfig

    fun fetchFlippedChatConfig(callback: (FindYouPrivilege.GetFlippedChatConfigResp?) -> Unit) {
        ChatRepository.getFlippedChatConfig {
            if (it != null) flippedChatConfig = it
            callback(it)
        }
    }

    /** Opens a flipped chat with the peer; [callback] gets 0 opened, 1 the diamonds fall short. */
    fun runFlippedChat(callback: (Int) -> Unit) = ChatRepository.openFlippedChat(uid, callback)

    fun sendInvite(callback: (SpfImdock.SendInviteImMsgResp?) -> Unit) = ChatRepository.sendInviteImMsg(uid, callback)

    fun onFlippedChatTimeout() {
        ChatRepository.getFlippedChat(uid) { setFlippedChat(this, it) }
    }

    fun onFlippedChatEnd() {
        flippedChat = null
    }

    /** Asks the server again for the state the chat shows after a flipped-chat change. */
    fun updateMessageState() = refresh()

    companion object {
        private const val TAG = "ChatBusinessViewModel"
        /** getGameplayAndActivityList types of the chat: the keyboard's games and the banner's activities. */
        private const val GAMES_IM = 1
        private const val ACTIVITIES_IM = 2

        fun setFlippedChat(model: ChatBusinessViewModel, flippedChat: FindYouPrivilege.FlippedChat?) {
            model.flippedChat = flippedChat
            model.flippedChatLiveData.value = flippedChat
        }

        /** The guard state is read again from the server. */
        fun clearGuardStatus(model: ChatBusinessViewModel) {
            model.guardLiveData.value = null
            ChatRepository.getGuardInfo(model.uid) { model.guardLiveData.value = it }
        }

        /** The reward of being opened a flipped chat: the stats hear of it. */
        fun sendCoinRewardMsg(model: ChatBusinessViewModel) {
            Axis.getService(IHiido::class.java)?.sendEvent("30700", "0004", model.uid().toString())
        }
    }
}
