package com.dorvarex.girgir.im.data

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.im.config.IntimateListConfig
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.data.freemessage.FreeMessageRepository
import com.dorvarex.girgir.im.data.task.RoomMsgStatusTask
import com.dorvarex.girgir.im.data.task.TaskType
import com.dorvarex.girgir.im.util.ImUploadUtil
import com.dorvarex.girgir.profile.api.IUserService
import com.girgir.proto.nano.GirgirUser
import com.google.gson.Gson
import com.hummer.im.HMR
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The IM store: sessions, their messages and peers, kept in memory. Messages sent go out through
 * Hummer; those Hummer receives are kept here and raise their session's unread count unless that
 * chat is open. Every change invalidates the paging sources handed out, so the lists reload, and
 * republishes the unread total.
 */
object IMDataRepository : HMR.MessageListener {

    private const val TAG = "IMDataRepository"
    /** How long a session stays a special-fate one after its first special-fate message. */
    private const val SPECIAL_FATE_MILLIS = 24 * 60 * 60 * 1000L
    private const val STATUS_WITHDRAW = 2

    private val sessions = LinkedHashMap<Long, Session>()
    private val users = HashMap<Long, User>()
    private val msgs = ArrayList<Msg>()
    private var lastMsgId = 0L
    private val sources = CopyOnWriteArrayList<PagingSource<Int, *>>()
    private val unreadAll = MutableLiveData(0)
    private val specialFateListeners = CopyOnWriteArrayList<(Long) -> Unit>()
    private val version = MutableStateFlow(0L)
    private val gson = Gson()
    private val main by lazy { Handler(Looper.getMainLooper()) }
    private val guarded = HashSet<Long>()

    val mFreeMessageRepository = FreeMessageRepository()

    /** The kinds of message that show a read state and can be sent again after a failure. */
    val canReadTypeArray = arrayOf(MsgType.TEXT, MsgType.IMAGE, MsgType.VIDEO, MsgType.AUDIO)

    private val config get() = PagingConfig(pageSize = 20, prefetchDistance = 4, enablePlaceholders = false)

    /** Empties the store, as on a fresh install. */
    fun reset() {
        synchronized(this) {
            sessions.clear()
            users.clear()
            msgs.clear()
            guarded.clear()
        }
        onChanged()
    }

    fun insertSession(session: Session) {
        synchronized(this) { sessions[session.sessionUid] = session.copy() }
        fetchUser(session.sessionUid)
        onChanged()
    }

    fun deleteSession(session: Session) = deleteSession(session, TaskType.DELETE)

    /** Drops the session row; DELETEALL drops its messages too. */
    fun deleteSession(session: Session, type: TaskType) {
        synchronized(this) {
            sessions.remove(session.sessionUid)
            if (type == TaskType.DELETEALL) msgs.removeAll { it.sessionUid == session.sessionUid }
        }
        onChanged()
    }

    suspend fun getSessionByUid(uid: Long): Session? = synchronized(this) { sessions[uid]?.copy() }

    fun getUnreadAllCount(): LiveData<Int> = unreadAll

    /** [listener] gets (on the main thread) each peer whose special-fate message (Msg.specialFateSend) made their session a special-fate one. */
    fun addSpecialFateListener(listener: (Long) -> Unit) {
        specialFateListeners.add(listener)
    }

    fun removeSpecialFateListener(listener: (Long) -> Unit) {
        specialFateListeners.remove(listener)
    }

    /** The messages received in session [id], republished on each change. */
    fun getSessionRecieveMsgCountFlow(id: Long): Flow<Int>? =
        version.map { synchronized(this) { sessions[id]?.recieveMsgNum ?: 0 } }.distinctUntilChanged()

    /** The intimacy with [uid] that the server pushed, kept on that user's session. */
    fun updateIntimacy(uid: Long, intimacy: Long) {
        val changed = synchronized(this) { sessions[uid]?.takeIf { it.intimacy != intimacy }?.also { it.intimacy = intimacy } != null }
        if (changed) onChanged()
    }

    /** The chat was read: its unread count goes back to 0. */
    fun clearUnread(sessionUid: Long) {
        val changed = synchronized(this) {
            sessions[sessionUid]?.takeIf { it.unreadNum > 0 }?.also { it.unreadNum = 0 } != null
        }
        if (changed) onChanged()
    }

    /**
     * Keeps [msg] in its session and sends it to the peer through Hummer; [callback] gets whether it
     * went out. System tips stay on this device. [netReSend] sends a kept (failed) message again.
     */
    fun sendMsg(msg: Msg, netReSend: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        msg.senderUid = AuthHelper.getUid()
        if (!netReSend || msg.insertTime == 0L) msg.insertTime = System.currentTimeMillis()
        val local = msg.msgType == MsgType.SYSTEM_MSG || msg.msgType == MsgType.USERCARD
        msg.status = if (local) MsgStatus.SUCCESS else MsgStatus.SENDING
        keep(msg, received = false)
        if (local) {
            callback?.invoke(true)
            return
        }
        send(msg) { sent ->
            synchronized(this) {
                msg.status = if (sent) MsgStatus.SUCCESS else MsgStatus.FAIL
                if (sent) sessions[msg.sessionUid]?.let { it.sendMsgNum++ }
            }
            onChanged()
            callback?.invoke(sent)
        }
    }

    /** Runs a status task: its messages are sent, and kept in the chat unless the task is silent. */
    fun offerTask(task: RoomMsgStatusTask) {
        task.msgs.forEach { msg ->
            if (task.silent) {
                msg.senderUid = AuthHelper.getUid()
                applyStatusChange(msg)
                send(msg) { KLog.i(TAG, "status msg ${msg.uuid} sent $it") }
            } else {
                sendMsg(msg)
            }
        }
    }

    /** Drops every message of session [sessionUid]; the session row stays, empty. */
    fun clearHistory(sessionUid: Long) {
        synchronized(this) {
            msgs.removeAll { it.sessionUid == sessionUid }
            sessions[sessionUid]?.lastMsgContent = ""
        }
        onChanged()
    }

    /** Marks the sessions with [uids] as guarded (or not). */
    fun upDataGuardStatus(uids: List<Long>, isGuard: Boolean) {
        synchronized(this) { if (isGuard) guarded.addAll(uids) else guarded.removeAll(uids.toSet()) }
        onChanged()
    }

    fun deleteMsg(toDelete: Array<Msg>) {
        val uuids = toDelete.map { it.uuid }.toSet()
        synchronized(this) {
            msgs.removeAll { it.uuid in uuids }
            toDelete.map { it.sessionUid }.toSet().forEach { uid ->
                sessions[uid]?.lastMsgContent = msgs.lastOrNull { it.sessionUid == uid }?.summary() ?: ""
            }
        }
        onChanged()
    }

    /** Sets the field [column] of the kept copy of [msg] (and of [msg]) to [value]. */
    fun updateMsgColumn(msg: Msg, column: String, value: Any) {
        val field = Msg::class.java.getDeclaredField(column).apply { isAccessible = true }
        synchronized(this) {
            field.set(msg, value)
            msgs.firstOrNull { it.uuid == msg.uuid }?.let { field.set(it, value) }
        }
        onChanged()
    }

    /** Fetches [uid]'s profile through the user service, keeps it and hands it to [callback] on the main thread. */
    fun updateUser(uid: Long, type: IUserService.DataType, callback: ((User) -> Unit)?) {
        Axis.getService(IUserService::class.java)?.requestUserInfo(uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                val user = User.from(result)
                synchronized(this@IMDataRepository) { users[uid] = user }
                onChanged()
                main.post { callback?.invoke(user) }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.w(TAG, "user $uid not available $errorCode $desc")
            }
        }, type)
    }

    /** Page after page of session [sessionUid]'s messages, the newest first. */
    fun getMsgPagerList(sessionUid: Long): Flow<PagingData<MsgWithUser>> = Pager(config) {
        source {
            synchronized(this) {
                msgs.filter { it.sessionUid == sessionUid }.sortedByDescending { it.insertTime }
                    .map { MsgWithUser(it, users[it.senderUid]?.copy()) }
            }
        }
    }.flow

    /** All sessions, or only those with unread messages: pinned first, then the latest. */
    fun getSessionPagerList(unReadOnly: Boolean): Flow<PagingData<SessionWithUsers>> =
        pager { rows().filter { !unReadOnly || it.session.unreadNum > 0 } }

    /** Sessions in which the peer did ([hasRecieveReply]) or did not yet answer. */
    fun getSessionPagerListByRecieveReply(hasRecieveReply: Boolean, unReadOnly: Boolean): Flow<PagingData<SessionWithUsers>> =
        pager {
            rows().filter { (it.session.recieveMsgNum > 0) == hasRecieveReply && (!unReadOnly || it.session.unreadNum > 0) }
        }

    fun getIntimateSessionPagerList(): PagingSource<Int, SessionWithUsers> =
        source { rows().filter { it.session.intimacy >= intimateMin() } }

    fun getIntimateSessionPagerListOrderByIntimate(): PagingSource<Int, SessionWithUsers> =
        source { rows().filter { it.session.intimacy >= intimateMin() }.sortedByDescending { it.session.intimacy } }

    /** The intimacy an intimate session reaches (INTIMACY_LIST_CONFIG: 2 for men, 15 for women unless set). */
    private fun intimateMin(): Long {
        val config = AppConfigV2.getConfig(AppConfigKey.INTIMACY_LIST_CONFIG, IntimateListConfig::class.java) ?: IntimateListConfig()
        val male = Axis.getService(IUserService::class.java)?.currentIsMale() ?: false
        return (if (male) config.intimacyNeedShowValueMale else config.intimacyNeedShowValueFemale).toLong()
    }

    /** Whether some session got no answer yet from its peer although messages were sent. */
    fun hasUnRecieveReplySession(): Boolean =
        synchronized(this) { sessions.values.any { it.sendMsgNum > 0 && it.recieveMsgNum == 0 } }

    /** A message from another user: kept in the sender's session, unread unless that chat is open. */
    override fun onMessageReceived(message: HMR.Message) {
        val msg = when (val content = message.content) {
            is HMR.Content.Text -> Msg(message.sender).apply { textInfo = TextInfo(content.text) }
            is HMR.Content.Custom -> runCatching { gson.fromJson(String(content.data), Msg::class.java) }.getOrNull()
        } ?: run {
            KLog.w(TAG, "undecodable message ${message.uuid}")
            return
        }
        if (msg.statusChange != null) {
            val changeUuid = msg.statusChange?.changeMsgUuid
            val own = synchronized(this) {
                msgs.any { it.uuid == changeUuid && it.sessionUid == message.sender && it.senderUid == message.sender }
            }
            if (own) applyStatusChange(msg)
            return
        }
        msg.uuid = message.uuid
        msg.sessionUid = message.sender
        msg.senderUid = message.sender
        msg.insertTime = message.timestamp
        msg.status = MsgStatus.SUCCESS
        keep(msg, received = true)
    }

    /** Media of [msg] still on this device go up through the upload service first; a failed upload fails the send. */
    private fun send(msg: Msg, callback: (Boolean) -> Unit) {
        val image = msg.imageInfo?.takeIf { msg.msgType == MsgType.IMAGE && it.originUrl.isNullOrEmpty() }
        val video = msg.videoInfo?.takeIf { msg.msgType == MsgType.VIDEO && it.videoUrl.isNullOrEmpty() }
        val audio = msg.audio?.takeIf { msg.msgType == MsgType.AUDIO && File(it.url).isFile }
        if (image != null || video != null || audio != null) {
            GlobalScope.launch {
                image?.let { msg.imageInfo = ImUploadUtil.uploadImPicV1(it) ?: return@launch callback(false) }
                video?.let { msg.videoInfo = ImUploadUtil.uploadImVideo(it) ?: return@launch callback(false) }
                audio?.let { msg.audio = ImUploadUtil.uploadImAudio(it) ?: return@launch callback(false) }
                send(msg, callback)
            }
            return
        }
        val content = if (msg.msgType == MsgType.TEXT && !msg.specialFateSend && msg.statusChange == null) HMR.Content.Text(msg.textInfo?.content ?: "")
        else HMR.Content.Custom(msg.msgType.name, gson.toJson(msg).toByteArray())
        HMR.sendMessage(msg.uuid, msg.sessionUid, content) { error ->
            if (error != null) KLog.w(TAG, "send ${msg.uuid} failed $error")
            callback(error == null)
        }
    }

    /** A withdraw (change type 2) marks the message it names as withdrawn, here and at the peer. */
    private fun applyStatusChange(msg: Msg) {
        val change = msg.statusChange ?: return
        if (change.changeType != STATUS_WITHDRAW) return
        val target = synchronized(this) { msgs.firstOrNull { it.uuid == change.changeMsgUuid } } ?: return
        target.status = MsgStatus.WITHDRAW
        onChanged()
    }

    /** Keeps [msg] (replacing a kept one with its uuid) and moves its session to it. */
    private fun keep(msg: Msg, received: Boolean) {
        val open = received && Axis.getService(IIMChatService::class.java)?.currentChatUid == msg.sessionUid
        var fate = false
        synchronized(this) {
            val index = msgs.indexOfFirst { it.uuid == msg.uuid }
            if (index >= 0) {
                msgs[index] = msg
            } else {
                msg.msgId = ++lastMsgId
                msgs.add(msg)
            }
            val session = sessions.getOrPut(msg.sessionUid) { Session(msg.sessionUid) }
            session.lastMsgContent = msg.summary()
            session.updateTime = msg.insertTime
            if (received) {
                session.recieveMsgNum++
                if (!open) session.unreadNum++
                if (msg.specialFateSend && session.isSpecialFate == 0) {
                    session.isSpecialFate = 1
                    session.isSpecialFateLast = msg.insertTime + SPECIAL_FATE_MILLIS
                    fate = true
                }
            }
        }
        fetchUser(msg.sessionUid)
        onChanged()
        if (fate) main.post { specialFateListeners.forEach { it(msg.sessionUid) } }
    }

    private fun fetchUser(uid: Long) {
        if (synchronized(this) { users.containsKey(uid) }) return
        updateUser(uid, IUserService.DataType.ALL_INFO, null)
    }

    private fun rows(): List<SessionWithUsers> = synchronized(this) {
        sessions.values
            .sortedWith(compareByDescending<Session> { it.isTop }.thenByDescending { it.updateTime })
            .map { SessionWithUsers(it.copy(), users[it.sessionUid]?.copy() ?: User(it.sessionUid)) }
    }

    private fun pager(query: () -> List<SessionWithUsers>): Flow<PagingData<SessionWithUsers>> =
        Pager(config) { source(query) }.flow

    private fun <T : Any> source(query: () -> List<T>): PagingSource<Int, T> =
        ListPagingSource(query).also { sources.add(it) }

    private fun onChanged() {
        unreadAll.postValue(synchronized(this) { sessions.values.sumOf { it.unreadNum } })
        version.value = version.value + 1
        sources.toList().forEach {
            sources.remove(it)
            it.invalidate()
        }
    }

    /** Pages of [query]'s rows, keyed by offset. */
    private class ListPagingSource<T : Any>(private val query: () -> List<T>) : PagingSource<Int, T>() {

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
            val all = query()
            val start = (params.key ?: 0).coerceIn(0, all.size)
            val end = (start + params.loadSize).coerceAtMost(all.size)
            return LoadResult.Page(
                data = all.subList(start, end),
                prevKey = if (start == 0) null else (start - params.loadSize).coerceAtLeast(0),
                nextKey = if (end >= all.size) null else end
            )
        }

        override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
    }
}
