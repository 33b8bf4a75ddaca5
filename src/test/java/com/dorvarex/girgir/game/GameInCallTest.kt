package com.dorvarex.girgir.game

import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.girgir.proto.nano.FindYouYrpcNotice
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.LinkMicServer
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Dice in a 1v1 call: a round played through GameCenter.startGame is relayed by the server to both users and recorded; outside a call it is refused. */
@RunWith(RobolectricTestRunner::class)
class GameInCallTest {

    private val phone = "13500000077"
    private val me get() = AuthCore.uidOf(phone)
    private val alice = 5077L

    /** The rounds Alice's own app got pushed. */
    private val aliceRounds = ArrayList<FindYouYrpcNotice.DiceAndMoraGameContentUniCast>()

    @Before
    fun logIn() {
        Backend.reset()
        GameCenter.clearGameRecords()
        Backend.addUser(GirgirUser.UserInfo().apply { uid = me; nickName = "Me"; gender = 1 })
        Backend.addUser(GirgirUser.UserInfo().apply { uid = alice; nickName = "Alice"; gender = 0 })
        logInWithSmsCode(phone)
        val device = object : Backend.Session {
            override val uid = alice
            override fun kick(reason: Int, info: String) {}
            override fun unicast(serverName: String, funcName: String, data: ByteArray) {
                if (funcName == "diceAndMoraGameContentUniCast") aliceRounds += FindYouYrpcNotice.DiceAndMoraGameContentUniCast.parseFrom(data)
            }
            override fun broadcast(groupType: Long, groupId: Long, serverName: String, funcName: String, data: ByteArray) {}
            override fun broadcast(group: String, serverName: String, funcName: String, data: ByteArray) {}
        }
        Backend.connect(device)
        Backend.bind(device, alice, byteArrayOf(1))
    }

    @Test
    fun diceThrownInACallReachesBothUsersAndTheGameRecords() {
        // Alice's invite to the app's user, accepted: the two are in a call.
        Backend.call(alice, "lpfLiveinterconnect", "inviteLiveInterconnect",
            MessageNano.toByteArray(LpfLiveinterconnect.InviteLiveInterconnectReq().apply {
                invitee = LpfLiveinterconnect.LiveInterconnectInfo().apply { user = LpfUser.UserInfo().apply { uid = me }; sid = 977L }
                businessType = ChatType.AUDIO.value
            }), emptyMap())
        Backend.call(me, "lpfLiveinterconnect", "replyInviteLiveInterconnect",
            MessageNano.toByteArray(LpfLiveinterconnect.ReplyInviteLiveInterconnectReq().apply {
                inviterUserInfo = LpfLiveinterconnect.LiveInterconnectInfo().apply { user = LpfUser.UserInfo().apply { uid = alice } }
                isAccept = true
            }), emptyMap())
        GameCenter.register()
        GameCenter.startGame(me, alice, GameType.DICE)

        assertTrue(idleUntil { aliceRounds.isNotEmpty() && GameCenter.gameRecords.isNotEmpty() })
        val round = aliceRounds.single()
        assertEquals(me, round.sendUid)
        assertEquals(alice, round.recvUid)
        assertEquals(GameTypeMapper.TYPE_DICE, round.gameType)
        assertTrue(round.gameContent.toInt() in 1..6)
        assertEquals(round.gameContent, GameCenter.gameRecords.single().gameResult)
        GameCenter.unregister()
    }

    @Test
    fun aRoundOutsideACallIsRefusedAndRecordsNothing() {
        GameCenter.register()
        var played: Boolean? = null
        GameFactory.create(GameType.BAG_SHEAR)!!.start(me, alice) { success, _ -> played = success }
        assertTrue(idleUntil { played != null })
        assertEquals(false, played)
        idleUntil(5)
        assertTrue(aliceRounds.isEmpty() && GameCenter.gameRecords.isEmpty())
        GameCenter.unregister()
    }
}
