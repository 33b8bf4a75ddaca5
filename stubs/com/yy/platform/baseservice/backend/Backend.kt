// Stand-in for the app's own backend server: the serverName/functionName RPC services that the app
// reaches through the YY service channel. It runs in-process on an in-memory store (BackendStore):
// each call is decoded from its protobuf bytes, handled by the handler registered for
// "serverName.functionName", and answered (or refused with a result code); what it stores leads to the
// unicasts and broadcasts it pushes to the bound sessions. Handlers live in one object per server
// (UserServer, LivePlayServer, RcsServer, ...), listed in `servers`; a new server is one more entry.
// The store is filled by the app's own calls and, for other users' data, by the public calls below.
package com.yy.platform.baseservice.backend

import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import com.girgir.proto.nano.GirgirUser
import java.util.concurrent.CopyOnWriteArraySet

object Backend {

    /** A connected channel session: the uid bound on it and its push entries. */
    interface Session {
        val uid: Long
        fun kick(reason: Int, info: String)
        fun unicast(serverName: String, funcName: String, data: ByteArray)
        fun broadcast(groupType: Long, groupId: Long, serverName: String, funcName: String, data: ByteArray)
        fun broadcast(group: String, serverName: String, funcName: String, data: ByteArray)
    }

    /** The answer to one call: code 0 with the response bytes, or a refusal code and its text. */
    class Answer(val code: Int, val message: String, val data: ByteArray = ByteArray(0), val badPacket: Boolean = false)

    /** Thrown by a handler to refuse the call with a result code. */
    class Refused(val code: Int, message: String) : Exception(message)

    /** What a handler knows about the caller. uid is 0 when the session is not bound. */
    class Call(val uid: Long, val headers: Map<String, String>) {
        /** The caller's uid; refuses the call when nobody is bound. */
        fun me(): Long = if (uid != 0L) uid else throw Refused(CODE_NOT_LOGIN, "not logged in")
    }

    /** One server of the backend: registers its functions. */
    interface Server {
        fun register(backend: Backend)
    }

    const val CODE_NOT_FOUND = 404
    const val CODE_BAD_REQUEST = 400
    const val CODE_NOT_LOGIN = 401

    private val servers: List<Server> = listOf(UserServer, RcsServer, LivePlayServer, NoticeServer, PersonalServer, LinkMicServer, RelationServer, ProfileServer, RevenueServer, MusicServer, FaceIdentifyServer, ChatExtrasServer,
        FlippedChatServer)

    private val handlers = HashMap<String, (Call, ByteArray) -> MessageNano>()
    private val sessions = CopyOnWriteArraySet<Session>()

    init {
        servers.forEach { it.register(this) }
    }

    /** Adds the handler of serverName.funcName; newReq builds the empty request it is decoded into. */
    fun <Req : MessageNano> register(serverName: String, funcName: String, newReq: () -> Req, handler: Call.(Req) -> MessageNano) {
        handlers["$serverName.$funcName"] = { call, bytes -> call.handler(MessageNano.mergeFrom(newReq(), bytes)) }
    }

    fun connect(session: Session) {
        sessions.add(session)
    }

    /** Checks a bind: a uid and a non-empty token. Another session bound to the same uid is kicked. */
    fun bind(session: Session, uid: Long, token: ByteArray): Refused? {
        if (uid == 0L || token.isEmpty()) return Refused(CODE_NOT_LOGIN, "bad uid or token")
        sessions.filter { it !== session && it.uid == uid }.forEach { it.kick(1, "logged in elsewhere") }
        synchronized(this) {
            UserServer.ensureUser(uid)
            BackendStore.logins[uid] = System.currentTimeMillis()
        }
        return null
    }

    @Synchronized
    fun call(uid: Long, serverName: String, funcName: String, data: ByteArray, headers: Map<String, String>): Answer {
        val handler = handlers["$serverName.$funcName"]
            ?: return Answer(CODE_NOT_FOUND, "no function $serverName.$funcName")
        return try {
            Answer(0, "ok", MessageNano.toByteArray(handler(Call(uid, headers), data)))
        } catch (e: InvalidProtocolBufferNanoException) {
            Answer(CODE_BAD_REQUEST, "bad request to $serverName.$funcName: ${e.message}", badPacket = true)
        } catch (e: Refused) {
            Answer(e.code, e.message ?: "")
        }
    }

    /** Pushes message to every session bound to uid. */
    fun unicast(uid: Long, serverName: String, funcName: String, message: MessageNano) {
        val data = MessageNano.toByteArray(message)
        sessions.filter { it.uid == uid }.forEach { it.unicast(serverName, funcName, data) }
    }

    /** Pushes message to the sessions subscribed to the numeric group. */
    fun broadcast(groupType: Long, groupId: Long, serverName: String, funcName: String, message: MessageNano) {
        val data = MessageNano.toByteArray(message)
        sessions.forEach { it.broadcast(groupType, groupId, serverName, funcName, data) }
    }

    // ---- public calls that fill the store with other users' data (tests and tries) ----

    /** Adds or replaces a user; returns its uid. */
    @Synchronized
    fun addUser(user: GirgirUser.UserInfo): Long {
        BackendStore.users[user.uid] = user
        return user.uid
    }

    /** Records that visitorUid visited uid's profile (as saveVisitor does for the app's user). */
    @Synchronized
    fun addVisit(visitorUid: Long, uid: Long) = UserServer.visit(visitorUid, uid)

    /** Adds an origin -> new host mapping served by getClientDomainNames. */
    @Synchronized
    fun addDomainReplacement(originName: String, newName: String) {
        BackendStore.domainReplacements[originName] = newName
    }

    @Synchronized
    fun addPresident(uid: Long) {
        BackendStore.presidents.add(uid)
    }

    /** Sets the accounts bound to uid (phone, third parties) served by getUserBindInfos. */
    @Synchronized
    fun setBindInfos(uid: Long, infos: List<GirgirUser.UserBindInfo>) {
        BackendStore.bindInfos[uid] = infos
    }

    /** Changes a user's gender; the user's sessions get girgirUser.userGenderChangeUnicast. */
    @Synchronized
    fun changeGender(uid: Long, gender: Int) = UserServer.changeGender(uid, gender)

    /** Opens a live room with its owner and members. */
    @Synchronized
    fun addRoom(sid: Long, ownerUid: Long, memberUids: List<Long>, party: Boolean = false) = LivePlayServer.addRoom(sid, ownerUid, memberUids, party)

    /** Makes uid follow targetUid (counted by findYouRelation.getRelationshipStatistics). */
    @Synchronized
    fun addFollow(uid: Long, targetUid: Long) {
        BackendStore.follows.getOrPut(uid) { HashSet() }.add(targetUid)
    }

    /** Sets the index config served by getIndexConfig/getConfigInfos: the entrance and the ad list. */
    @Synchronized
    fun setIndexConfig(entrance: GirgirUser.EntranceInfo?, entrances: List<GirgirUser.EntranceInfo>) {
        BackendStore.indexEntrance = entrance
        BackendStore.indexEntrances.clear()
        BackendStore.indexEntrances.addAll(entrances)
    }

    /** The freeze ids uid asked to unfreeze (girgirRevenue.userUnfreezeAccount), oldest first. */
    @Synchronized
    fun unfreezeRequests(uid: Long): List<Long> = BackendStore.unfreezes[uid].orEmpty().toList()

    /** Clears the store. */
    @Synchronized
    fun reset() {
        BackendStore.clear()
        LinkMicServer.clear()
        com.hummer.im.IMServer.clear()
        RevenueServer.clear()
        tv.athena.revenue.RevenueService.reset()
        MusicServer.clear()
        RelationServer.clear()
        FaceIdentifyServer.clear()
        FlippedChatServer.clear()
        NoticeServer.clear()
        ChatExtrasServer.clear()
        ConfigServer.clear()
    }

    /** Adds a song to the music catalogue searched by roomPlayCenter.searchMusic. */
    @Synchronized
    fun addMusic(music: com.girgir.proto.nano.RoomPlayCenter.RoomMusicInfo) = MusicServer.add(music)

    /** Sets the business card [uid] shows to others, and the intimacy that unlocks it (getTargetBusinessCard). */
    @Synchronized
    fun setBusinessCard(uid: Long, emotion: String, wechat: String, explanation: String, totalIntimacy: Long) {
        ChatExtrasServer.cards[uid] = ChatExtrasServer.Card(emotion, wechat, explanation, totalIntimacy)
    }
}
