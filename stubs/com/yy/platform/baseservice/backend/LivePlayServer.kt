// Part of the in-process stand-in for the app backend (see Backend.kt): the girgirLivePlay server's
// room lists (date and party rooms), link-mic functions (room data, link applications, the applicant and other-user
// lists, invites) and the 1v1 balance query (no user holds durations or balance here, so it answers zeros).
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser

internal object LivePlayServer : Backend.Server {
    private const val SERVER = "girgirLivePlay"
    const val CODE_NO_ROOM = 1
    const val CODE_NOT_APPLIED = 2
    const val CODE_NO_USER = 3

    override fun register(backend: Backend) {
        backend.register(SERVER, "getConfigInfos", { GirgirLiveplay.GetConfigInfosReq() }) {
            GirgirLiveplay.GetConfigInfosResp().apply {
                BackendStore.indexEntrance?.let { entranceInfo = BackendStore.copy(it, GirgirUser.EntranceInfo()) }
            }
        }
        backend.register(SERVER, "queryOne2oneUserAccountBalance", { GirgirLiveplay.QueryOne2oneUserAccountBalanceReq() }) {
            me()
            GirgirLiveplay.QueryOne2oneUserAccountBalanceResp()
        }
        backend.register(SERVER, "getDateRoomList", { GirgirLiveplay.GetDateRoomListReq() }) { req ->
            me()
            GirgirLiveplay.GetDateRoomListResp().apply { roomInfoList = roomPage(false, req.offset) }
        }
        backend.register(SERVER, "getPartyRoomList", { GirgirLiveplay.GetPartyRoomListReq() }) { req ->
            me()
            GirgirLiveplay.GetPartyRoomListResp().apply { roomInfoList = roomPage(true, req.offset) }
        }
        backend.register(SERVER, "queryRoomData", { GirgirLiveplay.QueryRoomDataReq() }) { req ->
            GirgirLiveplay.QueryRoomDataResp().apply {
                val room = BackendStore.rooms[req.sid]
                if (room == null) { code = CODE_NO_ROOM; message = "no room ${req.sid}" }
                else roomData = GirgirLiveplay.RoomData().apply { sid = room.sid }
            }
        }
        backend.register(SERVER, "applyLiveInterConnect", { GirgirLiveplay.ApplyLiveInterConnectReq() }) { req ->
            val me = me()
            GirgirLiveplay.ApplyLiveInterConnectResp().apply {
                val room = BackendStore.rooms[req.sid]
                if (room == null) { code = CODE_NO_ROOM; message = "no room ${req.sid}" }
                else room.applicants[me] = req.position
            }
        }
        backend.register(SERVER, "cancelApplyLiveInterConnect", { GirgirLiveplay.CancelApplyLiveInterConnectReq() }) { req ->
            val me = me()
            GirgirLiveplay.CancelApplyLiveInterConnectResp().apply {
                val room = BackendStore.rooms[req.sid]
                if (room == null) { code = CODE_NO_ROOM; message = "no room ${req.sid}" }
                else if (room.applicants.remove(me) == null) { code = CODE_NOT_APPLIED; message = "no application" }
            }
        }
        backend.register(SERVER, "queryApplyAndOtherUserList", { GirgirLiveplay.QueryApplyAndOtherUserListReq() }) { req ->
            GirgirLiveplay.QueryApplyAndOtherUserListResp().apply {
                val room = BackendStore.rooms[req.sid]
                if (room == null) { code = CODE_NO_ROOM; message = "no room ${req.sid}" }
                else {
                    val applying = room.applicants.filter { req.position == 0 || it.value == req.position }.keys
                    applyUserList = page(applying.toList(), req.offset, req.count)
                    otherUserList = page(room.members.filter { it !in room.applicants }, req.offset, req.count)
                }
            }
        }
        backend.register(SERVER, "sendInvitePush", { GirgirLiveplay.SendInvitePushReq() }) { req ->
            val me = me()
            GirgirLiveplay.SendInvitePushResp().apply {
                val room = BackendStore.rooms[req.sid]
                when {
                    room == null -> { code = CODE_NO_ROOM; message = "no room ${req.sid}" }
                    req.inviteUid !in BackendStore.users -> { code = CODE_NO_USER; message = "no such user" }
                    else -> room.invites[req.inviteUid] = me
                }
            }
        }
    }

    private fun page(uids: List<Long>, offset: Int, count: Int): Array<GirgirUser.UserInfo> =
        uids.drop(offset.coerceAtLeast(0)).take(if (count > 0) count else uids.size)
            .mapNotNull { BackendStore.users[it]?.let { u -> BackendStore.copy(u, GirgirUser.UserInfo()) } }.toTypedArray()

    /** The date rooms or the party rooms, by sid, a page of 20 from offset. */
    private fun roomPage(party: Boolean, offset: Int): Array<GirgirLiveplay.RoomInfo> =
        BackendStore.rooms.values.filter { it.party == party }.sortedBy { it.sid }.drop(offset.coerceAtLeast(0)).take(20)
            .map { room -> GirgirLiveplay.RoomInfo().apply { sid = room.sid } }.toTypedArray()

    fun addRoom(sid: Long, ownerUid: Long, memberUids: List<Long>, party: Boolean = false) {
        BackendStore.rooms[sid] = BackendStore.Room(sid, ownerUid, party).apply {
            members.add(ownerUid)
            members.addAll(memberUids)
        }
    }
}
