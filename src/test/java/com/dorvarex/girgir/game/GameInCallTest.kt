/*
 * Tests the dice game inside a 1v1 video call. An invite from a second user is accepted, an entry
 * in the game dialog's list is clicked, and the round has to arrive both as a unicast to that
 * user's session and as an entry in GameCenter's records. setUp resets Backend and GameCenter,
 * seeds both users, logs in, and binds a Backend.Session for the peer whose unicast hook parses
 * each diceAndMoraGameContentUniCast into aliceRounds, then seeds the game list with one dice
 * entry. A second test checks that GameFactory refuses a round while no call is live, and hangUp
 * ends any call after each test.
 */
package com.dorvarex.girgir.game

import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.endCall
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.dialog.LiveChatGameDialog
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.girgir.proto.nano.FindYouYrpcNotice
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.LinkMicServer
import com.yy.platform.loginlite.AuthCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Dice in a 1v1 call: picked in the call's game list, relayed by the server to both users, shown in the call's game records. */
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
        // GameCenter's records outlive a test, so they are cleared together with the Backend state
        // before seeding.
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
        // connect and then bind attach the session to the peer uid, so unicasts addressed to that
        // uid reach the hook above.
        Backend.connect(device)
        Backend.bind(device, alice, byteArrayOf(1))
        // One game whose jumpUrl is the dice type value, so position 0 of the call's game list is
        // dice.
        LinkMicServer.setGames(4, listOf(GirgirLiveplay.GameplayAndActivityDetail().apply { name = "Dice"; jumpUrl = GameType.DICE.value }))
    }

    @After
    fun hangUp() = endCall()

    /** Alice calls, the app's user accepts: the call page in the call. */
    private fun inCallWithAlice(): VideoChatActivity {
        // Audio and camera are granted first, so accepting the call is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val main = buildTracked(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        // The peer invites this user to a video interconnect, and the app reacts by starting
        // VideoChatActivity from the main screen.
        Backend.call(alice, "lpfLiveinterconnect", "inviteLiveInterconnect",
            MessageNano.toByteArray(LpfLiveinterconnect.InviteLiveInterconnectReq().apply {
                invitee = LpfLiveinterconnect.LiveInterconnectInfo().apply { user = LpfUser.UserInfo().apply { uid = me }; sid = 901L }
                businessType = ChatType.VIDEO.value
            }), emptyMap())
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == VideoChatActivity::class.java.name })
        // Robolectric only records the started intent, so the call page is built from it as a
        // tracked activity.
        val call = buildTracked(VideoChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(idleUntil { call.findViewById<View>(R.id.ll_accept)?.isShown == true })
        // Extra idle steps let the incoming-call view settle before the accept click.
        idleUntil(steps = 10)
        call.findViewById<View>(R.id.ll_accept).performClick()
        assertTrue(idleUntil { VideoChatManager.getInstance().getLivingStatus() == ChatLiveStatus.LIVING })
        return call
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        // Without measure and layout the RecyclerView has bound no holders and
        // findViewHolderForAdapterPosition returns null; the width is fixed at 1080 and the height
        // capped at 1920.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    @Test
    fun diceThrownInACallReachesBothUsersAndTheGameRecords() {
        val call = inCallWithAlice()
        assertTrue(idleUntil { call.findViewById<View>(R.id.iv_video_game)?.isShown == true })
        call.findViewById<View>(R.id.iv_video_game).performClick()
        // The game dialog may be attached at the top level or inside another fragment, so both
        // levels are searched.
        val dialog = { call.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<LiveChatGameDialog>().firstOrNull() }
        assertTrue(idleUntil { (dialog()?.view?.findViewById<RecyclerView>(R.id.game_list)?.adapter?.itemCount ?: 0) > 0 })
        val list = laidOut(dialog()!!.requireView().findViewById(R.id.game_list))
        // Position 0 is the only seeded game, dice.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The round is relayed asynchronously, so the wait covers both the peer's push and the
        // local record.
        assertTrue(idleUntil { aliceRounds.isNotEmpty() && GameCenter.gameRecords.isNotEmpty() })
        val round = aliceRounds.single()
        assertEquals(me, round.sendUid)
        assertEquals(alice, round.recvUid)
        assertEquals(GameTypeMapper.TYPE_DICE, round.gameType)
        // A dice value: gameContent parsed as an int lies in 1 to 6, and the same string is the
        // local record's result.
        assertTrue(round.gameContent.toInt() in 1..6)
        assertEquals(round.gameContent, GameCenter.gameRecords.single().gameResult)
        // The call page's own records list then shows that single round.
        assertTrue(idleUntil { call.findViewById<RecyclerView>(R.id.game_records)?.adapter?.itemCount == 1 })
    }

    @Test
    fun aRoundOutsideACallIsRefusedAndRecordsNothing() {
        // GameCenter is registered by hand because no call page is opened here, and it is
        // unregistered at the end.
        GameCenter.register()
        var played: Boolean? = null
        // The callback's success flag comes back false when no call is live; its second argument
        // is ignored.
        GameFactory.create(GameType.BAG_SHEAR)!!.start(me, alice) { success, _ -> played = success }
        assertTrue(idleUntil { played != null })
        assertEquals(false, played)
        // A few more idle steps give a late push or record time to appear before the emptiness
        // check.
        idleUntil(5)
        assertTrue(aliceRounds.isEmpty() && GameCenter.gameRecords.isEmpty())
        GameCenter.unregister()
    }
}
